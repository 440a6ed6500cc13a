package com.belralix.uscan.control.adapter.expandable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.belralix.uscan.control.interfaces.TwoLevelTree;

import java.util.ArrayList;

/**
 * All of UScan's expandable lists revolve around a two-level tree, so this adapter works with
 * two-level trees to populate a list.
 * 
 * It is a very general adapter, so it has room for customization.
 */
public abstract class TwoLevelTreeListAdapter<T> extends BaseExpandableListAdapter {
	
	private LayoutInflater mInflater;
	private ArrayList<TwoLevelTree<T>> mGroups;
	/**
	 * Holds one child array per group, in the same order as mGroups. Child lookups use the group
	 * position as the index into this list.
	 */
	private ArrayList<TwoLevelTree<T>[]> mChildren;
	
	protected Context mContext;
	
	/**
	 * 
	 * @param context
	 * @param groups
	 */
	public TwoLevelTreeListAdapter(	Context context, 
									ArrayList<TwoLevelTree<T>> groups){
		
		mContext = context;
		mGroups = groups;
		mInflater = LayoutInflater.from(context);
		
		// Child arrays are captured once here. A group added to the list later has no entry, so
		// any child call for it throws IndexOutOfBoundsException. A null groups list fails in this
		// loop.
		mChildren = new ArrayList<TwoLevelTree<T>[]>();
		for(TwoLevelTree<T> group: mGroups){
			mChildren.add(group.getChildArray());
		}
	}

	/**
	 * Ids come from TwoLevelTree.getId(), so the list relies on each tree node keeping the same id
	 * for its whole life.
	 */
	@Override
	public boolean hasStableIds() {

		return true;
	}
	
	@Override
	public boolean isChildSelectable(	int groupPosition,
										int childPosition) {
		
		return true;
	}

	/**
	 * A holder is inflated and staged only for a fresh view. Recycled views reuse the holder
	 * stored in their tag, so that tag must always hold one made by createGroupViewHolder.
	 */
	@Override
	public View getGroupView(	int groupPosition, 
								boolean isExpanded, 
								View convertView,
								ViewGroup parent) {

		View localConvertview;
		TwoLevelTree<T> codeGroup;

		// Get the group model we need to view
		codeGroup = mGroups.get(groupPosition);

		// Check if we have a valid group view
		if (convertView == null) {

			ViewHolder viewHolder = createGroupViewHolder();
			localConvertview = mInflater.inflate(getGroupLayoutResouceId(codeGroup, isExpanded), parent, false);
			stageGroupViewHolder(viewHolder, localConvertview);
			localConvertview.setTag(viewHolder);
		} else {
			
			localConvertview = convertView;
		}

		// Get our view holder to populate
		ViewHolder viewHolder = (ViewHolder)localConvertview.getTag();

		// Populate the data
		setGroupModelToView(viewHolder, codeGroup, isExpanded);
		
		// Expand the group if start expanded is set...
		// and we are not already expanded
		if((startExpanded()) && (!isExpanded)){
			
			((ExpandableListView)parent).expandGroup(groupPosition);
		}

		// With startExpanded() true, a collapsed group is expanded again on every draw, so the
		// user cannot keep it closed. The cast requires this adapter to be attached to an
		// ExpandableListView.
		return localConvertview;
	}

	/**
	 * A recycled child view is rebuilt only when the subclass opts in and its last-child flag
	 * differs from this position's. This keeps a last-child layout out of a middle slot.
	 */
	@Override
	public View getChildView(	int groupPosition, 
								int childPosition, 
								boolean wasLastChild,
								View convertView, 
								ViewGroup parent) {

		View localConvertView;
		TwoLevelTree<T> codeChild;
		
		// Get the child model object we need to view
		codeChild = mChildren.get(groupPosition)[childPosition];

		if (convertView == null) {

			// No view so create a view holder
			ViewHolder viewHolder = createChildViewHolder();
			
			// Inflate the view and stage the holder
			localConvertView = mInflater.inflate(getChildLayoutResouceId(codeChild, wasLastChild), parent, false);
			stageChildViewHolder(viewHolder, localConvertView);
			
			// Stash the view holder in the real convert view
			localConvertView.setTag(viewHolder);

		} else {

			localConvertView = convertView;

			// Check if we need to rebuild our view holder because the view might be recycled
			ViewHolder viewHolder = (ViewHolder)localConvertView.getTag();
			// The holder's flag records what the view was last bound as. It is written after
			// setChildModelToView below.
			if(inflateOnWasLastChildMismatch() && viewHolder.wasLastChild != wasLastChild){

				// Set the new view holder up
				viewHolder = createChildViewHolder();
				
				// Inflate the correct view for the child and stage a new view holder
				localConvertView = mInflater.inflate(getChildLayoutResouceId(codeChild, wasLastChild), parent, false);
				stageChildViewHolder(viewHolder, localConvertView);
				localConvertView.setTag(viewHolder);
			}
		}

		// Get our view holder
		ViewHolder viewHolder = (ViewHolder)localConvertView.getTag();

		// Populate the data...
		setChildModelToView(viewHolder, codeChild, groupPosition, wasLastChild);
		
		// Store the wasLastChild flag back in the view holder for recycled view checking
		viewHolder.wasLastChild = wasLastChild;

		return localConvertView;
	}

	@Override
	public Object getChild(	int groupPosition, 
							int childPosition) {

		return mChildren.get(groupPosition)[childPosition];
	}

	@Override
	public long getChildId(
			int groupPosition, 
			int childPosition) {

		return mChildren.get(groupPosition)[childPosition].getId();
	}

	@Override
	public int getChildrenCount(final int groupPosition) {

		// An empty child array gives zero children, and a null array from getChildArray throws
		// here.
		return mChildren.get(groupPosition).length;
	}

	@Override
	public Object getGroup(final int groupPosition) {

		return mGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		return mGroups.size();
	}

	@Override
	public long getGroupId(final int groupPosition) {

		return mGroups.get(groupPosition).getId();
	}
	
	protected static class ViewHolder{
		
		/**
		 * Only child views use this flag. It is set after each bind and compared when the view is
		 * recycled.
		 */
		boolean wasLastChild;
	}
	
	/**
	 * Child classes should provide an inheritor of ViewHolder they use to store their references
	 * to view compants.
	 * 
	 * @return An instantiated object that inherits from ViewHolder
	 */
	protected abstract ViewHolder createGroupViewHolder();
	
	/**
	 * Child classes should provide an inheritor of ViewHolder they use to store their references
	 * to view compants.
	 * 
	 * @return An instantiated object that inherits from ViewHolder
	 */
	protected abstract ViewHolder createChildViewHolder();
	
	/**
	 * Child classes need to use this method to stage a view holder with their view IDs.
	 * @param holder
	 * @param view
	 */
	protected abstract void stageGroupViewHolder(	ViewHolder holder,
													View view);	
	
	/**
	 * Child classes need to use this method to stage a view holder with their view IDs.
	 * @param holder
	 * @param view
	 */
	protected abstract void stageChildViewHolder(	ViewHolder holder, 
													View view);
	
	/**
	 * Child classes need to implement this so the superclass can set the group model up to a view in its
	 * own unique way. Elements should be stored in the view holder on instantiation to avoid re-querying
	 * them from the view every time we need them.
	 * @param holder
	 * @param model
	 */
	protected abstract void setGroupModelToView(	ViewHolder holder, 
													TwoLevelTree<T> model, 
													boolean isExpanded);	
	
	/**
	 * Child classes need to implement this so the superclass can set the child model up to a view in its
	 * own unique way. Elements should be stored in the view holder on instantiation to avoid re-querying
	 * them from the view every time we need them.
	 * @param holder
	 * @param model
	 */
	protected abstract void setChildModelToView(	ViewHolder holder, 
													TwoLevelTree<T> model, 
													int groupId,
													boolean wasLastChild);
	
	/**
	 * Child classes need to return the layout resource ID the superclass inflates for a child.
	 * 
	 * @return resource ID to inflate into the view
	 */
	protected abstract int getChildLayoutResouceId(	TwoLevelTree<T> model,
													boolean wasLastChild);
	
	/**
	 * Child classes need to return the layout resource ID the superclass inflates for a group.
	 * 
	 * @return resource ID to inflate into the view
	 */
	protected abstract int getGroupLayoutResouceId(	TwoLevelTree<T> model,
													boolean isExpanded);
	
	/**
	 * Decides if the children should be inflated again out of the recycled view if the was last child flag doesn't match.
	 * Use this if you need to inflate different layouts for the first and last child of a group.
	 * @return True if the child view should be built every time there's a mismatch, false if not
	 */
	protected boolean inflateOnWasLastChildMismatch(){
		
		return false;
	}
	
	/**
	 * Child classes should override to return true if you want to have the view start in the expanded state (or off if false)
	 * @return True if you want the view start expanded (this can not be overridden by user interaction).  False if you want the state to be collapsed
	 */
	protected boolean startExpanded(){
		
		return false;
	}
}
