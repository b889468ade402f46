package com.prirovo.leprogres.drag;

/**
 * Interface to be implemented by classes that want to receive
 * notification of drag events.
 *
 *
 */
public interface DragListener {

    /**
     * Notification of the start of a drag event.
     *
     * @param source the source of the drag
     * @param info data associated with the object that is being dragged
     * @param dragAction action associated with the drag
     */
    void onDragStart(DragSource source, Object info, int dragAction);

    /**
     * Notification of the end of a drag event.
     */
    void onDragEnd();

}
