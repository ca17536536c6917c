/*
 * Declares how a view reports and switches whether it can be edited and whether it is editing.
 */
package com.tencent.calvaza.ui;

public interface Editable {
    boolean isEditing();

    boolean isEditable();

    void setEditable(boolean editable);

    void setEdit(boolean edit);

    void toggleEditMode();
}
