/*
 * Fetches one ringtone's JSON details in the background, keyed by the first execute argument, and
 * hands the filled Ringtone to the listener on the UI thread through onPreExecute,
 * onProgressUpdate and onPostExecute.
 */
package task.u2ri6.lkn.task;

import android.os.AsyncTask;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class RingtoneDetailTask extends AsyncTask<String, Ringtone, Integer>{
	public interface Listener{
		public void RDT_OnBegin();
		public void RDT_OnRingtoneReady(Ringtone rt);
		public void RDT_OnFinished(boolean isFailed);
	}
	private Listener mListener = null;
	public RingtoneDetailTask(Listener l){
		mListener = l;
	}
	@Override
	protected Integer doInBackground(String... params) {
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss Z");
			// A failed download returns an empty string, which the JSONObject constructor rejects,
			// so it ends in the catch just as a missing field does; no partial Ringtone is ever
			// published.
			String jsonResp = NetUtils.loadString(WoraraHelper.getRingtoneURL(params[0]));
			
			JSONObject item = new JSONObject(jsonResp);
			Ringtone rt = new Ringtone();
			
			rt.mKey = params[0];
			rt.mCategory = item.getString("category");
			rt.mRating = item.getInt("rating");
			rt.mAuthor = item.getString("author");
			rt.mArtist = item.getString("artist");
			rt.mThumbnail = item.getString("image");
			rt.mTitle = item.getString("title");
			rt.mDownloads = item.getInt("download");
			rt.mSize = item.getInt("size");
			rt.mLink = item.getString("mp3");
			rt.mDate = item.getString("date");
			publishProgress(rt);
		}catch(Exception e){
			// 0 means failure and 1 success; onPostExecute maps 0 to isFailed true.
			return 0;
		}
		return 1;
	}
	
    @Override
    protected void onPreExecute() {
    	if(mListener != null){
    		mListener.RDT_OnBegin();
    	}
    }

    @Override
    protected void onProgressUpdate(Ringtone... values) {
    	if(mListener != null){
    		mListener.RDT_OnRingtoneReady(values[0]);
    	}
    }

    @Override
    protected void onPostExecute(Integer result) {
    	if(mListener != null){
    		mListener.RDT_OnFinished(result == 0);
    	}
    }
    @Override
    protected void onCancelled() {
    	// Later callbacks find no listener and do nothing.
    	mListener = null;
    }
}
