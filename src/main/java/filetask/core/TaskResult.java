package filetask.core;

import filetask.model.TaskModel;

/** The outcome of one file task: its model and whether it succeeded. */
public class TaskResult<T extends TaskModel> {

    private final T model;
    private final boolean success;

    public TaskResult(T model, boolean success) {
        this.model = model;
        this.success = success;
    }

    public T getModel() {
        return model;
    }

    public boolean isSuccess() {
        return success;
    }
}
