package edu.telribex.hci.codegestalt.controller.command;

import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.Type;
import edu.telribex.hci.codegestalt.model.TypeTagCloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Adds the types of a dropped selection of Java elements to a diagram at the drop point, leaving
 * out the types the diagram already holds.
 */
public class TypeCreateCommand extends Command {

	private static final int GAP = 20;

	private final CgtDiagram diagram;
	private final IStructuredSelection selection;
	private final Point location;
	private final List<Type> types = new ArrayList<Type>();
	private final List<TypeTagCloud> clouds = new ArrayList<TypeTagCloud>();

	public TypeCreateCommand(CgtDiagram diagram, IStructuredSelection selection, Point location) {
		this.diagram = diagram;
		this.selection = selection;
		this.location = location;
		setLabel("Type Creation");
	}

	@Override
	public boolean canExecute() {
		return !getNewTypes().isEmpty();
	}

	@Override
	public void execute() {
		for (IType jdtType : getNewTypes()) {
			Type type = createType(jdtType, 0);
			TypeTagCloud cloud = new TypeTagCloud();
			cloud.setTags(type.getTags().getTagsSortedByTerms());
			types.add(type);
			clouds.add(cloud);
		}
		layOut(types, location);
		redo();
	}

	@Override
	public void redo() {
		for (int i = 0; i < types.size(); i++) {
			diagram.addChild(types.get(i));
			types.get(i).setTags(clouds.get(i));
		}
	}

	@Override
	public void undo() {
		for (Type type : types)
			diagram.removeChild(type);
	}

	private List<IType> getNewTypes() {
		List<IType> result = new ArrayList<IType>();
		for (IType jdtType : getTypes(selection))
			if (!diagram.contains(jdtType))
				result.add(jdtType);
		return result;
	}

	/**
	 * The selected types and the types inside the selected compilation units and packages, each
	 * once, in selection order.
	 */
	public static List<IType> getTypes(IStructuredSelection selection) {
		Map<String, IType> result = new LinkedHashMap<String, IType>();
		try {
			for (Object element : selection.toList()) {
				if (element instanceof IType)
					result.put(((IType) element).getHandleIdentifier(), (IType) element);
				else if (element instanceof ICompilationUnit)
					putAll(result, (ICompilationUnit) element);
				else if (element instanceof IPackageFragment)
					for (ICompilationUnit unit : ((IPackageFragment) element).getCompilationUnits())
						putAll(result, unit);
			}
		} catch (JavaModelException e) {
			e.printStackTrace();
		}
		return new ArrayList<IType>(result.values());
	}

	private static void putAll(Map<String, IType> result, ICompilationUnit unit) throws JavaModelException {
		for (IType type : unit.getAllTypes())
			result.put(type.getHandleIdentifier(), type);
	}

	/**
	 * Makes the Type for a JDT type with no members (option 0), the public members (1) or all
	 * members (3), sized to fit, with the terms of its source.
	 */
	public static Type createType(IType jdtType, int option) {
		Type type = new Type();
		type.setHandleIdentifier(jdtType.getHandleIdentifier());
		if (option != 0) {
			TypeAddMembersCommand members = new TypeAddMembersCommand(type, option);
			if (members.canExecute())
				members.execute();
		}
		type.setSize(type.predictSize());
		type.getBackground().setBounds(type.getBounds());
		try {
			type.setTags(TypeTagCloud.createFromSource(jdtType.getSource()));
		} catch (JavaModelException e) {
			e.printStackTrace();
		}
		return type;
	}

	/**
	 * Places the types in a square-ish grid from origin, row by row, without overlap.
	 */
	public static void layOut(List<Type> types, Point origin) {
		int columns = (int) Math.ceil(Math.sqrt(types.size()));
		int x = origin.x;
		int y = origin.y;
		int rowHeight = 0;
		for (int i = 0; i < types.size(); i++) {
			if (i > 0 && i % columns == 0) {
				x = origin.x;
				y += rowHeight + GAP;
				rowHeight = 0;
			}
			Type type = types.get(i);
			type.setLocation(new Point(x, y));
			type.getBackground().setBounds(type.getBounds());
			x += type.getSize().width + GAP;
			rowHeight = Math.max(rowHeight, type.getSize().height);
		}
	}
}
