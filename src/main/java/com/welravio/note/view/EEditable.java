package com.welravio.note.view;

/**
 * A view that can be switched between editing and read-only.
 */
public interface EEditable {
	public void setEditable(boolean editable);

	public boolean isEditable();
}
