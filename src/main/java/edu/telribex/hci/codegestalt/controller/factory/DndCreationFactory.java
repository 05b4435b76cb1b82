/*
 * Hands a drag-and-drop selection, stored by setData, to GEF as the object to create; the object
 * type is StructuredSelection.class only while data is set, and null otherwise.
 */
package edu.telribex.hci.codegestalt.controller.factory;

import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.viewers.StructuredSelection;

public class DndCreationFactory implements CreationFactory {
  private StructuredSelection data = null;

  public Object getNewObject() {
    return data;
  }

  public Object getObjectType() {
    if (data != null)
      return StructuredSelection.class;
    else
      return null;
  }

  public void setData(final StructuredSelection data) {
    this.data = data;
  }
}
