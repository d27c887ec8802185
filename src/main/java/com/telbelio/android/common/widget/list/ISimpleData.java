package com.telbelio.android.common.widget.list;

/**
 * Marker for the list item data classes (SimpleData).
 */
public interface ISimpleData {
}
