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
     * Tell the renderer about a drop that it did not accept.  This is a
     * form of communication back from the drop receiver.
     */
    void onDropCompleted (View target, boolean success);
    
}
