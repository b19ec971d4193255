package com.novell.javascript.tools.debugger;

/**
 * Allow for UI customizations between the debug frontend and the SwingGui.
 *
 */
public interface GuiCallback extends org.mozilla.javascript.tools.debugger.GuiCallback {

    /**
     * Update source text.
     * <p>
     * This method replaces the current text in the source tab for the
     * updatedSrc.name with the text in updatedSrc.source.
     */
    void updateSourceText(Dim.SourceInfo updatedSrc);

    /**
     * Called before the debugger enters the interrupt loop.
     * <p>
     * It allows implementations to update their states.
     * @param lastFrame The current StackFrame.
     * @param threadTitle a description of this debugger state
     * @param alertMessage additional information like the exception message
     */
    void enterInterrupt(Dim.StackFrame lastFrame,
                        String threadTitle, String alertMessage);

    /**
     * Verifies the thread association of the GUI.
     *
     * @return true if the current thread is a (the) gui event thread.
     */
    boolean isGuiEventThread();

    /**
     * Dispatches the next pending GUI event.
     *
     * @throws InterruptedException if interrupted while waiting for GUI.
     */
    void dispatchNextGuiEvent() throws InterruptedException;
}
