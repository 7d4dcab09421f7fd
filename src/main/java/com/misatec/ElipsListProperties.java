/*
 * Carries one list row's editing and accessory settings as plain int fields that the engine writes
 * in listGetProperties and the Java side reads back through the getters.
 */
package com.misatec;

/**
 * A list row's properties, filled by the engine in listGetProperties.
 */
public class ElipsListProperties {
	public int editingStyle;
	public int accessoryType;
	public int editingAccessoryType;
	public int canReorder;
	public int isEditable;
	public int shouldIndentWhileEditing;

	public int getEditingStyle() {
		return editingStyle;
	}

	public int getAccessoryType() {
		return accessoryType;
	}

	public int getEditingAccessoryType() {
		return editingAccessoryType;
	}

	public int getCanReorder() {
		return canReorder;
	}

	public int getIsEditable() {
		return isEditable;
	}

	public int getShouldIndentWhileEditing() {
		return shouldIndentWhileEditing;
	}
}
