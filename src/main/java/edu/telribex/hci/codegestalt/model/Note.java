/*
 * A positionable sticky note with editable text, a NoteBg background object and a fade alpha. The
 * property sheet shows the text plus X, Y, Width and Height. The text property is handled here,
 * and every other id is passed to Positionable. Text changes fire TEXT_PROPERTY only when the
 * value actually differs.
 */
package edu.telribex.hci.codegestalt.model;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class Note extends Positionable implements IFadeable{


	private static final long serialVersionUID = 1L;

	public static final String TEXT_PROPERTY = "edu.telribex.hci.codegestalt.model.Note.text";
	
	/**
	 * This list replaces Positionable's descriptors for notes. Text sits at index 0, which is why
	 * the validator loop starts at 1 and leaves text free-form.
	 */
	private static IPropertyDescriptor[] descriptors = { new TextPropertyDescriptor(TEXT_PROPERTY, "Text"),
		new TextPropertyDescriptor(X_PROPERTY, "X"),
		new TextPropertyDescriptor(Y_PROPERTY, "Y"),
		new TextPropertyDescriptor(WIDTH_PROPERTY, "Width"),
		new TextPropertyDescriptor(HEIGHT_PROPERTY, "Height") };

	static {

		// the text descriptor at index 0 gets no numeric validator
		for (int i = 1; i < descriptors.length; i++) {
			// set ICellEditorValidators to verify input of properties
			((PropertyDescriptor) descriptors[i]).setValidator(new ICellEditorValidator() {
				public String isValid(Object value) {
					int intValue = -1;
					try {
						intValue = Integer.parseInt((String) value);
					} catch (NumberFormatException exc) {
						return "Not a number";
					}
					return intValue >= 0 ? null : "Value must be >=  0";
				}
			});
		}

	}

    private int alpha = 255;
	
	private String text = "";
	/**
	 * Each note creates its own background; setBackground swaps it without firing any event.
	 */
	private NoteBg background = new NoteBg();

	
	
	public Note() {
		super();
	}

    public void setAlpha(int newAlpha) {
        if (alpha != newAlpha) {
            alpha = newAlpha;
            // The alpha is autoboxed into an Integer for the event value.
            firePropertyChange("IFadeable.alpha", null, alpha);
        }

    }
	
    public int getAlpha() {
        return alpha;
    }
	
	
	public void setText(String text) {
		if(!this.text.equals(text)){
		this.text = text;
		firePropertyChange(TEXT_PROPERTY, null, this.text);
		}
		
	}

	public String getText() {
		return text;
	}
	
	public NoteBg getBackground(){
		return background;
	}
	
	public void setBackground(NoteBg background){
		this.background = background;
	}
	
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}

	public Object getPropertyValue(Object id) {
		if (TEXT_PROPERTY.equals(id))
			return text;
		else
			return super.getPropertyValue(id);
	}

	public void setPropertyValue(Object id, Object value) {
		if (TEXT_PROPERTY.equals(id)){
			// Property-sheet values arrive as Objects and are cast to String before setText.
			setText(((String) value));
		}
		else
			super.setPropertyValue(id, value);
	}
	
}
