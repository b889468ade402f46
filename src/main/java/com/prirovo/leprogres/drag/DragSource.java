package com.prirovo.leprogres.drag;

import android.view.View;

/**
 * Interface achieving communication between a DragController and 
 * a possible DragSource.
 *
 */
public interface DragSource {
    
    /**
     *
     * @return true if this source may be dragged
     */


    boolean allowDrag();
    /**
     * Set the drag controller that will handle our drag
     */
    void setDragController(DragController dragger);
    
    /**
     * Tell the source how its drag ended: target is the view it was dropped on, or null,
     * and success is true when that is a view other than the dragged one.
     */
    void onDropCompleted (View target, boolean success);
    
}
