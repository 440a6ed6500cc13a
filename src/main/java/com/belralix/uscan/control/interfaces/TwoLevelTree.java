package com.belralix.uscan.control.interfaces;

/**
 * A node of a tree shown two levels at a time: the node itself and its children.
 */
public interface TwoLevelTree<T> {
	int getId();
	int getChildCount();
	TwoLevelTree<T> getParent();
	TwoLevelTree<T>[] getChildArray();
	T getNode();
}
