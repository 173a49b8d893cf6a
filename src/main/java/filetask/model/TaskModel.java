package filetask.model;

/** The subject of one file task (a file to delete or rename); subclasses carry what it is about. */
public class TaskModel {
}
