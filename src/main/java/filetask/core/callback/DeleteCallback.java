package filetask.core.callback;

import android.content.Context;

import filetask.core.TaskResult;
import filetask.model.TaskModel;

/** Told about each file of a delete batch as it is done; does nothing by default. */
public class DeleteCallback {

    public void onTaskResult(Context context, TaskResult<? extends TaskModel> result, boolean ok) {
    }
}
