package filetask.core;

import filetask.model.TaskModel;

import java.util.List;

/** Callbacks of a batch of file tasks, run on the main thread once the batch is done. */
public class TaskListeners {

    public interface OnComplete {
        void onComplete(List<TaskResult<? extends TaskModel>> results, int code);
    }

    public abstract static class ResultListener {
        public abstract void onResult(List<TaskResult<? extends TaskModel>> results, int succeededCount);
    }
}
