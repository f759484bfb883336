package galrato.com.eraser.common.task;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks that run behind a progress indicator; subclasses show and
 * dismiss it in onPreExecute and onPostExecute.
 */
public abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
