package edu.telribex.hci.codegestalt.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Base of every model class: serializable, with property change support and a property source
 * for the Properties view. The listeners are not serialized; a node read back starts without
 * listeners.
 */
public abstract class ModelNode implements Serializable, IPropertySource {

	private static final long serialVersionUID = 1L;

	private static final IPropertyDescriptor[] NO_DESCRIPTORS = new IPropertyDescriptor[0];

	private transient PropertyChangeSupport listeners;

	private synchronized PropertyChangeSupport getListeners() {
		if (listeners == null)
			listeners = new PropertyChangeSupport(this);
		return listeners;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (listener != null)
			getListeners().addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (listener != null)
			getListeners().removePropertyChangeListener(listener);
	}

	/**
	 * Every call reaches the listeners, even when old and new value are equal. Listeners added or
	 * removed while firing take effect with the next event.
	 */
	protected void firePropertyChange(String property, Object oldValue, Object newValue) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, property, oldValue, newValue);
		for (PropertyChangeListener listener : getListeners().getPropertyChangeListeners())
			listener.propertyChange(event);
	}

	// ** IPropertySource **

	public Object getEditableValue() {
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return NO_DESCRIPTORS;
	}

	public Object getPropertyValue(Object id) {
		return null;
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
	}
}
