/*
 * Lists top artists, either overall or for one tag passed in the intent, and opens a ringtone
 * search for the artist the user taps. ArtistListTask reads a cached XML reply or downloads one in
 * the background. It parses each artist element, saves that artist's medium thumbnail to a file,
 * and publishes one ArtistInfo at a time to ArtistListAdapter on the UI thread. The adapter is
 * handed across configuration changes only when the task has finished, so a recreated activity
 * either reuses complete rows or starts a new download. Replies and thumbnails are cached on
 * external storage under MD5-derived file names.
 */
package task.u2ri6.lkn;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import task.u2ri6.lkn.task.NetUtils;
import task.u2ri6.lkn.task.WoraraHelper;
import task.u2ri6.lkn.utils.MessageDigestAdapter;

public class ArtistListActivity extends ListActivity{

	/**
	 * A null tag makes onCreate request the untagged top-artist list.
	 */
	public static void startArtistListActivity(Context ctx){
		Intent intent = new Intent(ctx, ArtistListActivity.class);
		intent.putExtra(PARAM_TAGNAME, (String)null);
		ctx.startActivity(intent);
	}
	
	public static void startArtistListActivity(Context ctx, String tag){
		Intent intent = new Intent(ctx, ArtistListActivity.class);
		intent.putExtra(PARAM_TAGNAME, tag);
		ctx.startActivity(intent);
	}
	
	private static final String PARAM_TAGNAME = "tag";
	
	private ArtistListAdapter mAdapter = null;
	private ArtistListTask mTask = null;
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);

    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	
    	setContentView(R.layout.artist_list);
    	
		// get tag filter
		String tagName = getIntent().getExtras().getString(ArtistListActivity.PARAM_TAGNAME);

    	// restore resources
    	mAdapter = (ArtistListAdapter)getLastNonConfigurationInstance();
    	// A retained adapter already holds all its rows, so only a fresh one starts a download. A
    	// reused adapter gets the new activity so getView inflates with a live context.
    	if(mAdapter == null){
    		// init resources
    		mAdapter = new ArtistListAdapter(this);
    		getListView().setAdapter(mAdapter);
    		mTask = new ArtistListTask(this);
    		if(tagName == null){
    			// The second parameter is the cache key. "0" names the cache file for the untagged
    			// list and is not sent with the query.
    			mTask.execute(getLastFMTopArtistURL(), "0");
    		}else{
    			setTitle("Artist Library - "+tagName);
    			mTask.execute(getLastFMTopArtistTagURL(tagName), tagName);
    		}
    	}else{
    		mAdapter.setActivity(this);
    		setListAdapter(mAdapter);
    	}
    	
    	AdsView.createAdWhirl(ArtistListActivity.this);
	}
    
	@Override
    public Object onRetainNonConfigurationInstance(){
    	// A list still downloading is not handed on, so the new instance downloads it again.
    	return (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) ? mAdapter : null;
    }
    
	@Override
    public void onDestroy(){
    	if(mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED){
    		// Cancelling means onPostExecute will not run against a destroyed activity.
    		mTask.cancel(true);
    		mTask = null;
    	}
    	super.onDestroy();
    }
    
	@Override 
    protected void onListItemClick(ListView l, View v, int position, long id){
		//get keyword
		String kw = ((ArtistInfo)mAdapter.getItem(position)).mArtistName;
    	// The name is trimmed before it becomes the search keyword, and the results open under a
    	// fixed title.
    	Artist.startActivity(this, "Search Results", WoraraHelper.getSearchURL(kw.trim()));
    }
	
	private static String getLastFMTopArtistURL(){
		return "http://ws.audioscrobbler.com/2.0/?method=geo.gettopartists&country=united+states&api_key=YOUR_LASTFM_API_KEY";
	}
	
	private static String getLastFMTopArtistTagURL(String tagName){
	    try {
			// Encoding makes spaces and symbols in the tag fit the query string. If encoding
			// throws, the raw tag is used.
			tagName = URLEncoder.encode(tagName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "http://ws.audioscrobbler.com/2.0/?method=tag.gettopartists&tag="+tagName+"&api_key=YOUR_LASTFM_API_KEY";
	}
	
	private static class ArtistListTask extends AsyncTask<String, ArtistInfo, Integer>{
		private ArtistListActivity mActivity;
		
		public ArtistListTask(ArtistListActivity activity){
			mActivity = activity;
		}
		
		@Override
		protected Integer doInBackground(String... urlParams) {
			// Two parameters are expected: the query URL first and the cache key second.
			if(urlParams.length <= 0) {
				return 0;
			}
			
			File tagCacheDir = new File("/sdcard/CarrieUnderwoodRingtones/atag/");
			if(!tagCacheDir.exists()){
				tagCacheDir.mkdirs();
			}
			
			String tagPath = getTagFilePath(urlParams[1]);
			
			// try load from path
			String cachedXML = NetUtils.loadFileAsString(tagPath);
			// With no cache file, the reply is parsed first and saved only when parsing succeeds,
			// so a failed reply is never written to the cache.
			if(cachedXML == null){
				// load from internet 
				String httpResponse = NetUtils.loadStringAsPC(urlParams[0]);
				if(parseXML(httpResponse)){
					NetUtils.saveString2File(tagPath, httpResponse);
				}
			}else{
				// parse xml from cache first
				parseXML(cachedXML);
				
				// reload from internet
				String httpResponse = NetUtils.loadStringAsPC(urlParams[0]);
				if(httpResponse.length() > 0){
					// update cache file
					NetUtils.saveString2File(tagPath, httpResponse);
				}
			}
			
			// Both outcomes end in onPostExecute, which only switches the progress indicator off.
			return 1;
		}
		
		@Override
		protected void onProgressUpdate(ArtistInfo... values){
			// Runs on the UI thread once per publishProgress call, so the adapter's list is
			// changed only on that thread.
			mActivity.mAdapter.add(values[0]);
		}
		
		@Override
		protected void onPreExecute(){
			mActivity.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,Window.PROGRESS_INDETERMINATE_ON);
			mActivity.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,Window.PROGRESS_VISIBILITY_ON);
		}
		
		@Override
		protected void onPostExecute(Integer result){
			mActivity.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,Window.PROGRESS_VISIBILITY_OFF);
			if(result == 1){
				
			}
		}
		
		private static String getArtistThumbnailPath(String url, String artist) {
			String name;
			try {
				MessageDigestAdapter md5 = new MessageDigestAdapter("MD5");
				// Each distinct image URL maps to one cached file name. If the digest throws, the
				// artist name is used instead.
				name = md5.digest(url);
			} catch (Exception e) {
				name = artist;
			}

			return "/sdcard/CarrieUnderwoodRingtones/atb/" + name + ".png";
		}
		
		private static String getTagFilePath(String tagName){
			String name;
			try {
				MessageDigestAdapter md5 = new MessageDigestAdapter("MD5");
				// Each distinct tag maps to one cache file. If the digest throws, the tag itself
				// becomes the file name.
				name = md5.digest(tagName);
			} catch (Exception e) {
				name = tagName;
			}
			return "/sdcard/CarrieUnderwoodRingtones/atag/" + name + ".dat";
		}
		
		private boolean parseXML(String xml){
			DocumentBuilderFactory docFac = DocumentBuilderFactory.newInstance();
			docFac.setIgnoringComments(true);
	        docFac.setIgnoringElementContentWhitespace(true);
	        docFac.setValidating(false);
	        docFac.setNamespaceAware(true);
	        try {
	        	// reject DOCTYPE declarations so no external entities are resolved
	        	docFac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        } catch (ParserConfigurationException e) {
	        	// feature not supported by this parser
	        }
	        
	        try {
				DocumentBuilder docBuilder = docFac.newDocumentBuilder();
				
				// getBytes encodes with the platform default charset before the bytes are parsed.
				Document doc = docBuilder.parse(new ByteArrayInputStream(xml.getBytes()));
				// getElementsByTagName returns every artist element below the root, at any depth,
				// in document order.
				NodeList artistNodeList = doc.getDocumentElement().getElementsByTagName("artist");
				if(artistNodeList == null){
					return false;
				}
				for(int i = 0 ; i < artistNodeList.getLength() ; i++){
					NodeList artistNode = artistNodeList.item(i).getChildNodes();
					ArtistInfo ai = new ArtistInfo();
					for(int j = 0 ; j < artistNode.getLength() ; j++){
						Node node = artistNode.item(j);
						String nodeName = node.getNodeName();
						if("name".equals(nodeName)){
							if(node.getLastChild() != null){
								// The text comes from the element's last child node, which holds
								// the element's text.
								ai.mArtistName = node.getLastChild().getNodeValue();
							}
						}else if("image".equals(nodeName)){
							if(node.getLastChild() != null){
								NamedNodeMap nnm = node.getAttributes();
								// Only the image whose size attribute is "medium" is downloaded.
								// The break ends the scan of this artist's children, so a name
								// element must come before it to serve as the fallback file name.
								if("medium".equals(nnm.getNamedItem("size").getNodeValue())){
									// download thumbnail
									ai.mThumbNailPath = downloadArtistThumbnail(node.getLastChild().getNodeValue(), ai.mArtistName);
									break;
								}
							}
						}
					}
					// Each artist is published even when it has no name or thumbnail path.
					this.publishProgress(ai);
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return false;
			} catch (SAXException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		
		private static String downloadArtistThumbnail(String url, String artistName) {
			final String imgPath = getArtistThumbnailPath(url, artistName);
			Log.e("rt", "imgPath " + imgPath);
			Bitmap bmp = null;
			try {
				File f = null;
				File cd = new File("/sdcard/CarrieUnderwoodRingtones/atb/");
				Log.e("rt", "cd "+cd);
				if(!cd.exists()){
					cd.mkdirs();
				}

				Log.e("rt", "dl" + imgPath);
				f = new File(imgPath);
				OutputStream os = null;

				// An existing file is treated as the cached thumbnail, and nothing is downloaded.
				if (!f.exists()) {
					bmp = NetUtils.loadBitmap(url);
					if(bmp == null){
						// The path is returned even when nothing was saved. getView then fails to
						// decode the file and hides the image.
						return imgPath;
					}
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// PNG ignores the quality value. The whole image is buffered in memory before
					// the file is opened.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

					os = new FileOutputStream(f);
					try{
						out.writeTo(os);
					}catch(IOException e){
						// A partly written file would pass as the cached thumbnail.
						f.delete();
						throw e;
					}finally{
						os.close();
					}

					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				// Only the file is kept, so the decoded bitmap is recycled on every path out of
				// the method.
				if(bmp != null){
					bmp.recycle();
					bmp = null;
				}
			}
			return imgPath;
		}
	}
	
	private static class ArtistListAdapter extends BaseAdapter{
		private ArrayList<ArtistInfo> mArtistList = new ArrayList<ArtistInfo>();
		ArtistListActivity mActivity;
		
		public ArtistListAdapter(ArtistListActivity activity){
			mActivity = activity;
		}
		
		public void setActivity(ArtistListActivity activity){
			mActivity = activity;
		}
		
		public int getCount() {
			return mArtistList.size();
		}

		public Object getItem(int pos) {
			// Positions past the end return null instead of throwing.
			return (pos>=mArtistList.size())?null:mArtistList.get(pos);
		}

		public long getItemId(int pos) {
			// ArtistInfo does not override hashCode, so the id is the object's identity hash.
			return (pos>=mArtistList.size())?0:mArtistList.get(pos).hashCode();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.artist_item,null);
				ViewHolder vh = new ViewHolder();
				vh.mTVName = (TextView)convertView.findViewById(R.id.Name);
				vh.mIVThumbNail = (ImageView)convertView.findViewById(R.id.Thumbnail);
				convertView.setTag(vh);
			}
			ViewHolder vh = (ViewHolder)convertView.getTag();
			
			ArtistInfo ai = mArtistList.get(position);
			// Rows are numbered from 1; for example, position 0 shows "1. " followed by the name.
			vh.mTVName.setText((position+1)+". "+ai.mArtistName);
			Bitmap bmp = null;
			if(ai.mThumbNailPath != null){
				try{
					// The thumbnail file is decoded again each time a row is bound. Running out of
					// memory only hides the image.
					bmp = BitmapFactory.decodeFile(ai.mThumbNailPath);
				}catch(OutOfMemoryError e){
					bmp = null;
				}
				if(bmp != null){
					vh.mIVThumbNail.setImageBitmap(bmp);
					vh.mIVThumbNail.setVisibility(View.VISIBLE);
				}else{
					// Hiding the image stops a recycled row from showing the previous artist's
					// bitmap.
					vh.mIVThumbNail.setVisibility(View.GONE);
				}
			}else{
				vh.mIVThumbNail.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		public void add(ArtistInfo ai){
			mArtistList.add(ai);
			notifyDataSetChanged();
		}
		
		class ViewHolder{
			TextView mTVName;
			ImageView mIVThumbNail;
		}
	}
	
	private static class ArtistInfo{
		String mArtistName;
		String mThumbNailPath;
	}
}
