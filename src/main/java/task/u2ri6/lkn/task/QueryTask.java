/*
 * Reads one page of ringtone rows as a JSON array from the URL in params[0]. It builds a Ringtone
 * for each object with only the fields a list row needs, and passes each one to the listener as
 * soon as it is parsed. QT_OnFinished then gets true on any failure. A cancelled task drops its
 * listener, so no callback follows.
 */
package task.u2ri6.lkn.task;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of ringtones from the list URL in params[0] and reports each row as it is read.
 */
public class QueryTask extends AsyncTask<String, Ringtone, Integer>{
	public interface Listener{
		public void QT_OnBegin();
		public void QT_OnRingtoneReady(Ringtone rt);
		public void QT_OnFinished(boolean bError);
	}
	private Listener mListener = null;
	public QueryTask(Listener l){
		mListener = l;
	}
	@Override
	protected Integer doInBackground(String... params) {
		try{
			JSONArray items = new JSONArray(NetUtils.loadString(params[0]));
			for(int i = 0 ; i < items.length() ; ++i){
				JSONObject item = items.getJSONObject(i);
				Ringtone rt = new Ringtone();
				// Category, author, downloads, size, link, date and the bitmap are left null or 0
				// here.
				rt.mKey = item.getString("key");
				rt.mTitle = item.getString("title");
				rt.mArtist = item.getString("artist");
				rt.mRating = item.getInt("rating");
				// The "image" value goes into mThumbnail, the name that
				// WoraraHelper.getThumbnailURL takes.
				rt.mThumbnail = item.getString("image");
				publishProgress(rt);
			}
		}catch(Exception e){
			return 0;
		}
		return 1;
	}

    @Override
    protected void onPreExecute() {
    	if(mListener != null){
    		mListener.QT_OnBegin();
    	}
    }

    @Override
    protected void onProgressUpdate(Ringtone... values) {
    	if(mListener != null){
    		mListener.QT_OnRingtoneReady(values[0]);
    	}
    }

    @Override
    protected void onPostExecute(Integer result) {
    	if(mListener != null){
    		mListener.QT_OnFinished(result == 0);
    	}
    }
    @Override
    protected void onCancelled() {
    	mListener = null;
    }
}
