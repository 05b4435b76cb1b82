/*
 * Chooses icons for JDT types and computes the adornment bits that member icons share.
 * getBaseImageDescriptorForType picks a descriptor from the kind of type and its visibility.
 * computeAdornmentFlags collects modifier, main-method, problem-marker, override, constructor,
 * deprecation, volatile and transient bits into one int, using hasMain and computeProblems;
 * computeProblems in turn checks each marker through isMarkerInRange and isInside. getImageForType
 * and MemberIconFactory.getImageForMember combine the two results into a new sized image.
 */
package edu.telribex.hci.codegestalt.controller.factory;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.ISourceReference;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaElementImageDescriptor;
import org.eclipse.jdt.ui.OverrideIndicatorLabelDecorator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Factory class to generate images for {@link IType} instances
 */
public class TypeIconFactory {
  // icons for Classes
  private static final ImageDescriptor CLASS_DEFAULT_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/class_default_obj.png");
  private static final ImageDescriptor CLASS_PRIVATE_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/innerclass_private_obj.png");
  private static final ImageDescriptor CLASS_PROTECTED_ICON = AbstractUIPlugin.imageDescriptorFromPlugin(
      "org.eclipse.jdt.ui", "icons/full/obj16/innerclass_protected_obj.png");
  private static final ImageDescriptor CLASS_PUBLIC_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/class_obj.png");
  // icons for Interfaces
  private static final ImageDescriptor INTERFACE_DEFAULT_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/int_default_obj.png");
  private static final ImageDescriptor INTERFACE_PRIVATE_ICON = AbstractUIPlugin.imageDescriptorFromPlugin(
      "org.eclipse.jdt.ui", "icons/full/obj16/innerinterface_private_obj.png");
  private static final ImageDescriptor INTERFACE_PROTECTED_ICON = AbstractUIPlugin.imageDescriptorFromPlugin(
      "org.eclipse.jdt.ui", "icons/full/obj16/innerinterface_protected_obj.png");
  private static final ImageDescriptor INTERFACE_PUBLIC_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/int_obj.png");
  // icons for Annotations
  private static final ImageDescriptor ANNOTATION_DEFAULT_ICON = AbstractUIPlugin.imageDescriptorFromPlugin(
      "org.eclipse.jdt.ui", "icons/full/obj16/annotation_default_obj.png");
  private static final ImageDescriptor ANNOTATION_PRIVATE_ICON = AbstractUIPlugin.imageDescriptorFromPlugin(
      "org.eclipse.jdt.ui", "icons/full/obj16/annotation_private_obj.png");
  private static final ImageDescriptor ANNOTATION_PROTECTED_ICON = AbstractUIPlugin.imageDescriptorFromPlugin(
      "org.eclipse.jdt.ui", "icons/full/obj16/annotation_protected_obj.png");
  private static final ImageDescriptor ANNOTATION_PUBLIC_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/annotation_obj.png");
  // icons for Enums
  private static final ImageDescriptor ENUM_DEFAULT_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/enum_default_obj.png");
  private static final ImageDescriptor ENUM_PRIVATE_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/enum_private_obj.png");
  private static final ImageDescriptor ENUM_PROTECTED_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/enum_protected_obj.png");
  private static final ImageDescriptor ENUM_PUBLIC_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/enum_obj.png");
  // icon for errors
  private static final ImageDescriptor ERROR_ICON =
      AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.jdt.ui", "icons/full/obj16/error_obj.png");

  /**
   * One shared JDT decorator works out the override and implement adornment bits for whatever
   * member it is given.
   */
  private static OverrideIndicatorLabelDecorator OVERRIDE_DECORATOR = new OverrideIndicatorLabelDecorator();

  /**
   * Returns the ImageDescriptor flags needed to render the adornments correctly for the provided {@link IMember}.
   */
  protected static int computeAdornmentFlags(final IMember member) {
    // The bits are OR-ed into a single int, so each modifier adds its bit independently; for
    // example, a public static final field yields STATIC | FINAL.
    int adornmentFlags = 0;
    try {
      int flags = member.getFlags();
      if (Flags.isAbstract(flags))
        adornmentFlags |= JavaElementImageDescriptor.ABSTRACT;
      if (Flags.isFinal(flags))
        adornmentFlags |= JavaElementImageDescriptor.FINAL;
      if (Flags.isSynchronized(flags))
        adornmentFlags |= JavaElementImageDescriptor.SYNCHRONIZED;
      if (Flags.isStatic(flags))
        adornmentFlags |= JavaElementImageDescriptor.STATIC;
      // RUNNABLE can only be set for types, because hasMain returns false for anything that is not
      // an IType.
      if (hasMain(member))
        adornmentFlags |= JavaElementImageDescriptor.RUNNABLE;

      // Only errors and warnings matter here, and an error outranks a warning because
      // computeProblems stops scanning at the first in-range error.
      int problem = computeProblems(member);
      if (problem == IMarker.SEVERITY_ERROR)
        adornmentFlags |= JavaElementImageDescriptor.ERROR;
      else if (problem == IMarker.SEVERITY_WARNING)
        adornmentFlags |= JavaElementImageDescriptor.WARNING;

      adornmentFlags |= OVERRIDE_DECORATOR.computeAdornmentFlags(member);

      // Only an IMethod can be a constructor, so the cast is guarded by the instanceof test.
      if (member instanceof IMethod && ((IMethod) member).isConstructor())
        adornmentFlags |= JavaElementImageDescriptor.CONSTRUCTOR;

      if (Flags.isDeprecated(flags))
        adornmentFlags |= JavaElementImageDescriptor.DEPRECATED;

      if (Flags.isVolatile(flags))
        adornmentFlags |= JavaElementImageDescriptor.VOLATILE;

      if (Flags.isTransient(flags))
        adornmentFlags |= JavaElementImageDescriptor.TRANSIENT;
    } catch (Exception e) {
      // Any failure, including a CoreException from the marker lookup, is logged, and the bits
      // gathered before it are still returned, so the image is drawn with partial adornments.
      e.printStackTrace();
    }
    return adornmentFlags;
  }

  /**
   * Calculates whether the {@link IType} has a runnable main method. This is used to determine the correct adornment
   * flags
   * 
   * @param type
   *          the {@link IType} instance
   * @return whether the {@link IType} instance has a runnable main method
   */
  private static boolean hasMain(final IMember type) {
    // Only classes qualify: interfaces, enums and annotations return false at once. A method
    // counts when it is public, static, named main, returns the void signature V and takes one
    // array parameter whose signature mentions String.
    if (type instanceof IType) {
      IType typeToCheck = (IType) type;
      try {
        if (!typeToCheck.isClass())
          return false;
        for (IMethod method : typeToCheck.getMethods()) {
          int flags = method.getFlags();
          if (Flags.isPublic(flags) && Flags.isStatic(flags) && method.getElementName().equals("main")
              && method.getReturnType().equals("V")) {
            // Parameter types are JDT signatures, so a String[] parameter appears as [QString;
            // when unresolved or [Ljava.lang.String; when resolved; both start with [ and contain
            // String.
            String[] params = method.getParameterTypes();
            if (params.length == 1 && params[0].startsWith("[") && params[0].contains("String"))
              return true;
          }
        }
      } catch (JavaModelException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * Returns IMarker.SEVERITY_ERROR if any problem marker on the member's resource starts inside
   * the member's source range. Otherwise it returns SEVERITY_WARNING if such a warning exists, and
   * 0 if neither does. Markers are looked up with subtypes included at depth one, and a missing or
   * inaccessible resource gives 0.
   */
  private static int computeProblems(IMember elem) throws CoreException {
    IResource res = elem.getResource();
    if (res != null && res.isAccessible()) {
      int severity= 0;
      IMarker[] markers = res.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ONE);
      if (markers != null && markers.length > 0) {
            // The loop ends as soon as an in-range error is seen, since nothing can outrank it.
            for (int i = 0; i < markers.length && severity != IMarker.SEVERITY_ERROR; i++) {
          IMarker curr = markers[i];
          if (isMarkerInRange(curr, elem)) {
            // Markers without a severity attribute read as -1 and are ignored, and so are info
            // markers.
            int val = curr.getAttribute(IMarker.SEVERITY, -1);
            if (val == IMarker.SEVERITY_WARNING || val == IMarker.SEVERITY_ERROR) {
              severity= val;
            }
          }
        }
      }
      return severity;
    }
    return 0;
  }

  private static boolean isMarkerInRange(IMarker marker, ISourceReference elem) throws CoreException {
    // Only text markers carry character positions, so any other kind of marker is treated as
    // outside the member.
    if (!marker.isSubtypeOf(IMarker.TEXT))
      return false;
    // A text marker that lacks CHAR_START reads as -1, which isInside rejects for any range
    // starting at 0 or later.
    int pos = marker.getAttribute(IMarker.CHAR_START, -1);
    return isInside(pos, elem);
  }

  protected static boolean isInside(int pos, ISourceReference elem) throws CoreException {
    // A member without source, such as one read from a class file, may have no range and is then
    // treated as not containing the position.
    ISourceRange range = elem.getSourceRange();
    if (range == null)
      return false;

    int rangeOffset = range.getOffset();
    // The range is half-open: with offset 100 and length 50, positions 100 to 149 count as inside
    // and 150 does not.
    return (rangeOffset <= pos && (rangeOffset + range.getLength() > pos));
  }

  public static Image getImageForType(IType type, Dimension size) {
    // Uses the same composition as for members (base descriptor, adornment bits and size),
    // producing a new Image that the caller has to dispose.
    return new JavaElementImageDescriptor(getBaseImageDescriptorForType(type),
        computeAdornmentFlags(type), new Point(size.width, size.height)).createImage();
  }

  /**
   * Returns the basic ImageDescriptor for an {@link IType}, that is based on its type (class, interface...) and its
   * visibility (public, private...).
   */
  public static ImageDescriptor getBaseImageDescriptorForType(final IType type) {
    // The order of checks matters: annotation is tested before interface because JDT also reports
    // annotation types as interfaces, and reversing the order would give every annotation an
    // interface icon. Enums are not classes in JDT, so they reach the last branch. Within each
    // kind, visibility is resolved in the order package-default, private, protected, then public.
    try {
      int flags = type.getFlags();
      if (type.isClass()) {
        if (Flags.isPackageDefault(flags))
          return CLASS_DEFAULT_ICON;
        else if (Flags.isPrivate(flags))
          return CLASS_PRIVATE_ICON;
        else if (Flags.isProtected(flags))
          return CLASS_PROTECTED_ICON;
        else
          return CLASS_PUBLIC_ICON;
      } else if (type.isAnnotation()) {
        if (Flags.isPackageDefault(flags))
          return ANNOTATION_DEFAULT_ICON;
        else if (Flags.isPrivate(flags))
          return ANNOTATION_PRIVATE_ICON;
        else if (Flags.isProtected(flags))
          return ANNOTATION_PROTECTED_ICON;
        else
          return ANNOTATION_PUBLIC_ICON;
      } else if (type.isInterface()) {
        if (Flags.isPackageDefault(flags))
          return INTERFACE_DEFAULT_ICON;
        else if (Flags.isPrivate(flags))
          return INTERFACE_PRIVATE_ICON;
        else if (Flags.isProtected(flags))
          return INTERFACE_PROTECTED_ICON;
        else
          return INTERFACE_PUBLIC_ICON;
      } else if (type.isEnum()) {
        if (Flags.isPackageDefault(flags))
          return ENUM_DEFAULT_ICON;
        else if (Flags.isPrivate(flags))
          return ENUM_PRIVATE_ICON;
        else if (Flags.isProtected(flags))
          return ENUM_PROTECTED_ICON;
        else
          return ENUM_PUBLIC_ICON;
      }
    } catch (JavaModelException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    // Reached by a type that matches none of the four kinds, or after either exception above, each
    // of which is logged rather than thrown.
    return ERROR_ICON;
  }
}
