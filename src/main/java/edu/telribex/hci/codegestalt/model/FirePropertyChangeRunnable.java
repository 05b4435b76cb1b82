package edu.telribex.hci.codegestalt.model;

/**
 * Fires a property change of a model node when run, so that it can be handed to
 * Display.syncExec and reach the listeners on the UI thread.
 */
public class FirePropertyChangeRunnable implements Runnable {

	private ModelNode source;
	private String property;
	private Object oldValue;
	private Object newValue;

	public FirePropertyChangeRunnable(ModelNode source, String property, Object oldValue, Object newValue) {
		this.source = source;
		this.property = property;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public void run() {
		source.firePropertyChange(property, oldValue, newValue);
	}
}
