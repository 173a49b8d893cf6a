package app.core.music.model.select;

/**
 * An item of a selection list that a search can filter.
 */
public interface Selectable {

    boolean matches(String lowerCaseQuery);
}
