/*
 * Maps each diagram model object to a new GEF edit part of the matching controller class and hands
 * that part its model. createEditPart delegates the choice of class to getPartForNode, then calls
 * setModel on the result. The context part passed in by GEF is not consulted, so the same model
 * class always yields the same edit part class. An object of any class outside the list, or null,
 * ends in a RuntimeException instead of a null part.
 */
package edu.telribex.hci.codegestalt.controller.factory;

import edu.telribex.hci.codegestalt.controller.CallRelationEditPart;
import edu.telribex.hci.codegestalt.controller.CgtDiagramEditPart;
import edu.telribex.hci.codegestalt.controller.InheritanceRelationEditPart;
import edu.telribex.hci.codegestalt.controller.MemberEditPart;
import edu.telribex.hci.codegestalt.controller.NoteBgEditPart;
import edu.telribex.hci.codegestalt.controller.NoteEditPart;
import edu.telribex.hci.codegestalt.controller.TagEditPart;
import edu.telribex.hci.codegestalt.controller.TagRegionEditPart;
import edu.telribex.hci.codegestalt.controller.TagRegionWedgeEditPart;
import edu.telribex.hci.codegestalt.controller.TypeBgEditPart;
import edu.telribex.hci.codegestalt.controller.TypeEditPart;
import edu.telribex.hci.codegestalt.controller.TypeHeaderEditPart;
import edu.telribex.hci.codegestalt.controller.TypeTagCloudEditPart;
import edu.telribex.hci.codegestalt.model.CallRelation;
import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.InheritanceRelation;
import edu.telribex.hci.codegestalt.model.Member;
import edu.telribex.hci.codegestalt.model.Note;
import edu.telribex.hci.codegestalt.model.NoteBg;
import edu.telribex.hci.codegestalt.model.Tag;
import edu.telribex.hci.codegestalt.model.TagRegion;
import edu.telribex.hci.codegestalt.model.TagRegionWedge;
import edu.telribex.hci.codegestalt.model.Type;
import edu.telribex.hci.codegestalt.model.TypeBg;
import edu.telribex.hci.codegestalt.model.TypeHeader;
import edu.telribex.hci.codegestalt.model.TypeTagCloud;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Factory class to generate the appropriate EditParts for the model elements, if it has not been done before. (Called
 * when new elements are added)
 */
public class CgtEditPartFactory implements EditPartFactory {

  /**
   * Every call builds a fresh part; the parts are created with no-argument constructors, so
   * setModel on the next line is where each one receives its model object.
   */
  public EditPart createEditPart(final EditPart context, final Object model) {
    EditPart result = getPartForNode(model);
    result.setModel(model);
    return result;
  }

  /**
   * The instanceof tests run top to bottom and the first match wins, so an object that is an
   * instance of more than one listed class gets the part of the earliest branch; check this before
   * reordering the branches.
   */
  private EditPart getPartForNode(final Object modelNode) {
    if (modelNode instanceof CgtDiagram) {
      return new CgtDiagramEditPart();
    } else if (modelNode instanceof Tag) {
      return new TagEditPart();
    } else if (modelNode instanceof TypeBg) {
      return new TypeBgEditPart();
    } else if (modelNode instanceof Type) {
      return new TypeEditPart();
    } else if (modelNode instanceof TypeTagCloud) {
      return new TypeTagCloudEditPart();
    } else if (modelNode instanceof TypeHeader) {
      return new TypeHeaderEditPart();
    } else if (modelNode instanceof Member) {
      return new MemberEditPart();
    } else if (modelNode instanceof CallRelation) {
      return new CallRelationEditPart();
    } else if (modelNode instanceof InheritanceRelation) {
      return new InheritanceRelationEditPart();
    } else if (modelNode instanceof TagRegion) {
      return new TagRegionEditPart();
    } else if (modelNode instanceof TagRegionWedge) {
      return new TagRegionWedgeEditPart();
    } else if (modelNode instanceof Note) {
      return new NoteEditPart();
    } else if (modelNode instanceof NoteBg) {
      return new NoteBgEditPart();
    }

    // Reached for null as well as for unknown classes, because instanceof is false for null; the
    // message names the class or says null.
    throw new RuntimeException("Can't create part for model element: "
        + ((modelNode != null) ? modelNode.getClass().getName() : "null"));
  }
}
