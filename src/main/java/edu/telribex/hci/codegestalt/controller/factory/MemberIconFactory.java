/*
 * Builds icons for JDT members by choosing a base descriptor from the member's kind and
 * visibility, then layering adornments on top of it. Field and method descriptors come from this
 * class, while type descriptors and all adornment flags come from TypeIconFactory.
 * getImageForMember joins the two into a sized image. The descriptors are loaded once when the
 * class initializes and are shared by every call.
 */
package edu.telribex.hci.codegestalt.controller.factory;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaElementImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Factory class to generate images for {@link IMember} instances
 */
public class MemberIconFactory {
  // icons for fields
  private static final ImageDescriptor FIELD_DEFAULT_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/field_default_obj.png");
  private static final ImageDescriptor FIELD_PRIVATE_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/field_private_obj.png");
  private static final ImageDescriptor FIELD_PROTECTED_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/field_protected_obj.png");
  private static final ImageDescriptor FIELD_PUBLIC_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/field_public_obj.png");
  // icons for methods
  private static final ImageDescriptor METHOD_DEFAULT_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/methdef_obj.png");
  private static final ImageDescriptor METHOD_PRIVATE_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/methpri_obj.png");
  private static final ImageDescriptor METHOD_PROTECTED_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/methpro_obj.png");
  private static final ImageDescriptor METHOD_PUBLIC_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/methpub_obj.png");
  // icon for errors
  private static final ImageDescriptor ERROR_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/error_obj.png");

  /**
   * Returns a new image for this {@link IMember} with adornments depending on its current properties (abstract,
   * static...)
   */
  public static Image getImageForMember(IMember member, Dimension size) {
    // Wraps the base descriptor with the adornment bits and the requested size; createImage
    // allocates a new SWT Image on each call, so the caller owns that image and has to dispose it.
    return new JavaElementImageDescriptor(getImageDescriptorForMember(member),
        TypeIconFactory.computeAdornmentFlags(member), new Point(size.width, size.height))
        .createImage();
  }

  /**
   * Returns the basic ImageDescriptor for an {@link IMember}, that is based on its type (field, method...) and its
   * visibility (public, private...).
   */
  public static ImageDescriptor getImageDescriptorForMember(final IMember member) {
    // Visibility is tested in the order package-default, private, protected, and anything left is
    // treated as public; an element type other than type, field or method skips every branch and
    // falls through to the error icon.
    try {
      int flags = member.getFlags();
      // get icon for IType Members
      if (member.getElementType() == IJavaElement.TYPE)
        return TypeIconFactory.getBaseImageDescriptorForType((IType) member);
      // get icon for IField Members
      else if (member.getElementType() == IJavaElement.FIELD) {
        // Flags.isPackageDefault is true when none of public, private or protected is set, so a
        // field declared as plain int count gets the default icon.
        if (Flags.isPackageDefault(flags))
          return FIELD_DEFAULT_ICON;
        else if (Flags.isPrivate(flags))
          return FIELD_PRIVATE_ICON;
        else if (Flags.isProtected(flags))
          return FIELD_PROTECTED_ICON;
        else
          return FIELD_PUBLIC_ICON;
        // get icon for IMethod Members
      } else if (member.getElementType() == IJavaElement.METHOD) {
        if (Flags.isPackageDefault(flags))
          return METHOD_DEFAULT_ICON;
        else if (Flags.isPrivate(flags))
          return METHOD_PRIVATE_ICON;
        else if (Flags.isProtected(flags))
          return METHOD_PROTECTED_ICON;
        else
          return METHOD_PUBLIC_ICON;
      }
    } catch (JavaModelException e) {
      // A failing Java model lookup is logged, and the method falls through to the error icon
      // instead of throwing.
      e.printStackTrace();
    } catch (NullPointerException e) {
      // A null member lands here as well and also ends at the error icon instead of propagating.
      e.printStackTrace();
    }
    return ERROR_ICON;
  }
}
