/*
 * Renders diagnostics items as a two-level expandable list where groups show a name and children
 * show a name, a severity badge, an optional icon and an optional subheader. The base adapter
 * inflates one fixed layout per level, stageChildViewHolder caches the six child views in the
 * holder once per inflation, and setChildModelToView fills them on every bind. Whether groups open
 * on display is fixed at construction by the expandGroups flag, which startExpanded hands back to
 * the base adapter.
 */
package com.belralix.uscan.control.adapter.expandable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.TwoLevelTree;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.util.UScanImageLoader;
import com.belralix.uscan.util.UiUtils;

import java.util.ArrayList;

public class QuickCheckTwoLevelListAdapter extends TwoLevelTreeListAdapter<DiagnosticsItem>{
	
	/**
	 * Read by startExpanded and set only in the constructor, so it holds for the adapter's whole
	 * life.
	 */
	private boolean expandGroups;

	public QuickCheckTwoLevelListAdapter(	Context context, 
											ArrayList<TwoLevelTree<DiagnosticsItem>> groupArray,
											boolean expandGroups) {
		
		super(context, groupArray);
		this.expandGroups = expandGroups;
	}
	
	@Override
	protected void stageGroupViewHolder(ViewHolder viewHolder, View convertView) {
		
		GroupViewHolder localHolder = (GroupViewHolder)viewHolder;
		
		localHolder.txtName = (TextView)convertView.findViewById(R.id.text_quickcheck_group_item_header);
	}
	
	@Override
	protected void setGroupModelToView(	ViewHolder viewHolder, 
										TwoLevelTree<DiagnosticsItem> model, 
										boolean isExpanded) {
		
		GroupViewHolder localHolder = (GroupViewHolder)viewHolder;
		DiagnosticsItem codeItem = model.getNode();
		
		localHolder.txtName.setText(codeItem.getName());
	}
	
	@Override
	protected void stageChildViewHolder(ViewHolder viewHolder, View convertView) {
		
		ChildViewHolder localHolder = (ChildViewHolder)viewHolder;
		
		localHolder.txtName = (TextView)convertView.findViewById(R.id.text_quickcheck_child_item_header);
		localHolder.txtSeverity = (TextView)convertView.findViewById(R.id.text_quickcheck_child_item_severity);
		localHolder.txtDescription = (TextView)convertView.findViewById(R.id.text_quickcheck_child_item_subheader);
		
		localHolder.vwSpacer = convertView.findViewById(R.id.view_quickcheck_child_item_lastchildspacer);
		localHolder.cntSelector = (ViewGroup)convertView.findViewById(R.id.container_quickcheck_child_item_selector);
		localHolder.imgIcon = (ImageView)convertView.findViewById(R.id.image_quickcheck_child_item);
	}
	
	@Override
	protected void setChildModelToView(	ViewHolder viewHolder, 
										TwoLevelTree<DiagnosticsItem> model, 
										int groupId,
										boolean wasLastChild) {
		
		ChildViewHolder localHolder = (ChildViewHolder)viewHolder;
		DiagnosticsItem codeItem = model.getNode();
		
		// Set up the name
		localHolder.txtName.setText(codeItem.getName());
		
		// The severity badge is set up by the shared UiUtils helper from the item's category id
		// and severity, using the context kept by the base adapter.
		UiUtils.setupCodeBadge(	mContext,
								localHolder.txtSeverity, 
								codeItem.getDiagnosticsItemCategory().getId(), 
								codeItem.getSeverity());
		
		// Set the child selector
		if (wasLastChild) {
			// Both branches set the background and the spacer because recycled rows are reused
			// whatever their former position. The bottom selector and the visible spacer close off
			// the group's last child.
			localHolder.cntSelector.setBackgroundResource(R.drawable.selector_table_cell_bottom);
			localHolder.vwSpacer.setVisibility(View.VISIBLE);
		} else {
			localHolder.cntSelector.setBackgroundResource(R.drawable.selector_table_cell_middle);
			localHolder.vwSpacer.setVisibility(View.GONE);
		}
		
		// if there is an icon, configure it
		int resourceId = codeItem.getTemporaryResourceId();
		// Only a positive resource id is loaded. Zero or a negative value hides the icon, so a
		// recycled row whose new item has no icon shows none.
		if(resourceId > 0){
			UScanImageLoader.loadImageViewFromResource(localHolder.imgIcon, resourceId);
			localHolder.imgIcon.setVisibility(View.VISIBLE);
		} else {
			// hide the icon
			localHolder.imgIcon.setVisibility(View.GONE);
		}
		
		// if there is a subheader, configure it
		String description = codeItem.getShortDescription();
		if( description != null && description.length() != 0 ){
			localHolder.txtDescription.setText(description);
			localHolder.txtDescription.setVisibility(View.VISIBLE);
		} else {
			// hide the subheader, clear it, and start from scratch
			localHolder.txtDescription.setVisibility(View.GONE);
			// Clearing the hidden subheader stops a recycled row from keeping an earlier item's
			// description.
			localHolder.txtDescription.setText("");
		}
	}
	
	@Override
	protected boolean startExpanded(){
		
		// When false, the base getGroupView never calls expandGroup, so groups keep whatever state
		// the list view gives them.
		return expandGroups;
	}
	
	@Override
	protected int getChildLayoutResouceId(	TwoLevelTree<DiagnosticsItem> model,
											boolean wasLastChild) {
		
		return R.layout.list_item_quickcheck_child;
	}
	
	@Override
	protected int getGroupLayoutResouceId(	TwoLevelTree<DiagnosticsItem> model,
											boolean isExpanded) {
		
		return R.layout.list_item_quickcheck_group;
	}

	@Override
	protected ViewHolder createChildViewHolder() {
		
		return (ViewHolder)new ChildViewHolder();
	}
	
	@Override
	protected ViewHolder createGroupViewHolder() {
		
		return (ViewHolder)new GroupViewHolder();
	}
	
	@Override
	protected boolean inflateOnWasLastChildMismatch() {
		
		// False means child rows are not reinflated on a last-child mismatch. The fixed child
		// layout is restyled in setChildModelToView instead.
		return false;
	}
	
	protected static class GroupViewHolder extends ViewHolder{
		
		TextView txtName;
	}
	
	protected static class ChildViewHolder extends ViewHolder{
		
		TextView txtName;
		TextView txtSeverity;
		TextView txtDescription;
		ViewGroup cntSelector;
		View vwSpacer;
		ImageView imgIcon;
	}
}
