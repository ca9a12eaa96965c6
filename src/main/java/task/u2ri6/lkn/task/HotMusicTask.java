/*
 * Downloads the hot music JSON array from its fixed URL in the background. Each object becomes a
 * HotMusic and is passed to the listener as soon as it is parsed, and the task then reports
 * whether the whole list was read. Callbacks come in the order HMT_OnBegin, HMT_OnReady per song,
 * HMT_OnFinished. A cancelled task drops its listener, so no callback follows.
 */
package task.u2ri6.lkn.task;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the hot music list, in rank order, and reports each song as it is read. The list has one
 * URL, so params are not read.
 */
public class HotMusicTask extends AsyncTask<String, HotMusic, Integer>{
	public interface Listener{
		public void HMT_OnBegin();
		public void HMT_OnReady(HotMusic hm);
		public void HMT_OnFinished(boolean bError);
	}
	private Listener mListener = null;
	public HotMusicTask(Listener l){
		mListener = l;
	}
	@Override
	protected Integer doInBackground(String... params) {
		try{
			JSONArray items = new JSONArray(NetUtils.loadString(WoraraHelper.getHotMusicURL()));
			for(int i = 0 ; i < items.length() ; ++i){
				JSONObject item = items.getJSONObject(i);
				HotMusic hm = new HotMusic();
				// Each object must have both keys. A missing key throws, which ends the loop and
				// reports failure, though songs passed on before it stay delivered.
				hm.mSong = item.getString("song");
				hm.mArtist = item.getString("artist");
				publishProgress(hm);
			}
		}catch(Exception e){
			return 0;
		}
		return 1;
	}

    @Override
    protected void onPreExecute() {
    	if(mListener != null){
    		mListener.HMT_OnBegin();
    	}
    }

    @Override
    protected void onProgressUpdate(HotMusic... values) {
    	if(mListener != null){
    		mListener.HMT_OnReady(values[0]);
    	}
    }

    @Override
    protected void onPostExecute(Integer result) {
    	if(mListener != null){
    		mListener.HMT_OnFinished(result == 0);
    	}
    }
    @Override
    protected void onCancelled() {
    	mListener = null;
    }
}
