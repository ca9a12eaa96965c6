/*
 * Downloads thumbnails for a batch of ringtones in the background, storing each bitmap on its
 * Ringtone and reporting it with its array index to the listener on the UI thread.
 */
package task.u2ri6.lkn.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class ThumbnailTask extends AsyncTask<Ringtone, ThumbnailTask.TaskParam, Integer>{
	public interface Listener{
		public void TT_OnBegin();
		public void TT_OnThumbnailReady(int pos,Ringtone rt);
		public void TT_OnFinished(boolean isFailed);
	}
	/**
	 * Bundles the index and the ringtone, since publishProgress carries a single value type.
	 */
	protected static class TaskParam{
		int mPos;
		Ringtone mRingtone;
		public TaskParam(int pos , Ringtone rt){
			mPos = pos;
			mRingtone = rt;
		}
	}
	private Listener mListener = null;
	public ThumbnailTask(Listener l){
		mListener = l;
	}
	@Override
	protected Integer doInBackground(Ringtone... params) {
		try{
			for(int i = 0 ; i < params.length ; ++i){
				// Cancellation stops the loop between items and still returns 1, which is not
				// reported as a failure.
				if(isCancelled()){
					return 1;
				}

				Ringtone rt = params[i];
				if(rt == null){
					continue;
				}
				if(rt.mThumbnail == null || rt.mThumbnail.length()<=0){
					continue;
				}
				Bitmap bmp = NetUtils.loadBitmap(WoraraHelper.getThumbnailURL(rt.mThumbnail));
				// Failed or undecodable downloads are skipped silently: for [a, null, c] with c
				// failing, only a is reported, at position 0.
				if(bmp != null){
					rt.mBmp = bmp;
					publishProgress(new TaskParam(i,rt));
				}
			}
		}catch(Exception e){
			return 0;
		}
		return 1;
	}
	
    @Override
    protected void onPreExecute() {
    	if(mListener != null){
    		mListener.TT_OnBegin();
    	}
    }

    @Override
    protected void onProgressUpdate(TaskParam... values) {
    	if(mListener != null){
    		mListener.TT_OnThumbnailReady(values[0].mPos,values[0].mRingtone);
    	}
    }

    @Override
    protected void onPostExecute(Integer result) {
    	if(mListener != null){
    		mListener.TT_OnFinished(result == 0);
    	}
    }
    @Override
    protected void onCancelled() {
    	mListener = null;
    }
}
