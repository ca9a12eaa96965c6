/*
 * Fetches a JSON array of category names on a background thread and hands each name to the
 * listener on the UI thread through publishProgress. It then reports success or failure. The
 * listener sees CT_OnBegin, then CT_OnUpdate once per name, then CT_OnFinished. Cancelling drops
 * the listener, so the null checks stop any further callback.
 */
package task.u2ri6.lkn.task;

import android.os.AsyncTask;

import org.json.JSONArray;

/**
 * Loads the category names from the URL in params[0] and reports each name as it is read.
 */
public class CategoryTask extends AsyncTask<String, String, Integer>{
	public interface Listener{
		public void CT_OnBegin();
		public void CT_OnUpdate(String category);
		public void CT_OnFinished(boolean bError);
	}
	private Listener mListener = null;
	public CategoryTask(Listener l){
		mListener = l;
	}
	@Override
	protected Integer doInBackground(String... params) {
		try{
			JSONArray names = new JSONArray(NetUtils.loadString(params[0]));
			for(int i = 0 ; i < names.length() ; ++i){
				publishProgress(names.getString(i));
			}
		}catch(Exception e){
			// Any failure, whether a network error or text that is not a JSON array, ends the task
			// with 0. Names published before the failure have already been delivered.
			return 0;
		}
		return 1;
	}

    @Override
    protected void onPreExecute() {
    	if(mListener != null){
    		mListener.CT_OnBegin();
    	}
    }

    @Override
    protected void onProgressUpdate(String... values) {
    	if(mListener != null){
    		mListener.CT_OnUpdate(values[0]);
    	}
    }

    @Override
    protected void onPostExecute(Integer result) {
    	if(mListener != null){
    		mListener.CT_OnFinished(result == 0);
    	}
    }
    @Override
    protected void onCancelled() {
    	mListener = null;
    }
}
