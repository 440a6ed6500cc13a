/*
 * Renders diagnostics items as a two-level expandable list in which group rows show an item's name
 * and child rows show its name plus an optional short-description subheader. The base adapter
 * inflates one fixed layout per level, lets stageGroupViewHolder and stageChildViewHolder cache
 * view lookups in a holder tagged on the row, and calls the set methods on each bind. Child rows
 * are recycled regardless of position, so setChildModelToView rewrites the selector background,
 * the spacer and the subheader every time.
 */
package com.belralix.uscan.control.adapter.expandable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.TwoLevelTree;
import com.belralix.uscan.model.DiagnosticsItem;

import java.util.ArrayList;

public class DiagnosticsGeneralTwoLevelListAdapter extends TwoLevelTreeListAdapter<DiagnosticsItem>{

	public DiagnosticsGeneralTwoLevelListAdapter(	Context context, 
													ArrayList<TwoLevelTree<DiagnosticsItem>> groupArray) {
		
		super(context, groupArray);
	}
	
	@Override
	protected void stageGroupViewHolder(ViewHolder viewHolder, View convertView) {
		
		GroupViewHolder localHolder = (GroupViewHolder)viewHolder;
		
		localHolder.txtHeader = (TextView)convertView.findViewById(R.id.text_diagnostics_general_group_item_header);
	}
	
	@Override
	protected void setGroupModelToView(	ViewHolder viewHolder, 
										TwoLevelTree<DiagnosticsItem> model, 
										boolean isExpanded) {
		
		GroupViewHolder localHolder = (GroupViewHolder)viewHolder;
		DiagnosticsItem codeItem = model.getNode();
		
		localHolder.txtHeader.setText(codeItem.getName());
	}
	
	@Override
	protected void stageChildViewHolder(ViewHolder viewHolder, View convertView) {
		
		ChildViewHolder localHolder = (ChildViewHolder)viewHolder;
		
		localHolder.txtName = (TextView)convertView.findViewById(R.id.text_diagnostics_general_child_item_header);
		localHolder.txtDescription = (TextView)convertView.findViewById(R.id.text_diagnostics_general_child_item_subheader);
		
		localHolder.vwSpacer = convertView.findViewById(R.id.view_diagnostics_general_child_item_lastchildspacer);
		localHolder.cntSelector = (ViewGroup)convertView.findViewById(R.id.container_diagnostics_general_child_item_selector);
	}
	
	@Override
	protected void setChildModelToView(	ViewHolder viewHolder, 
										TwoLevelTree<DiagnosticsItem> model, 
										int groupId,
										boolean wasLastChild) {
		
		ChildViewHolder localHolder = (ChildViewHolder)viewHolder;
		DiagnosticsItem codeItem = model.getNode();
		
		localHolder.txtName.setText(codeItem.getName());
		
		// Set the child selector
		if (wasLastChild) {
			// Last children get the bottom cell selector and a visible spacer below them. Other
			// children get the middle selector, with the spacer set to GONE so it takes no layout
			// space.
			localHolder.cntSelector.setBackgroundResource(R.drawable.selector_table_cell_bottom);
			localHolder.vwSpacer.setVisibility(View.VISIBLE);
		} else {
			localHolder.cntSelector.setBackgroundResource(R.drawable.selector_table_cell_middle);
			localHolder.vwSpacer.setVisibility(View.GONE);
		}
		
		// if there is a subheader, configure it
		String description = codeItem.getShortDescription();
		// A null or zero-length description counts as no subheader, and the null check comes first
		// so length() is never called on null.
		if( description != null && description.length() != 0 ){
			localHolder.txtDescription.setText(description);
			localHolder.txtDescription.setVisibility(View.VISIBLE);
		} else {
			// hide the subheader, clear it, and start from scratch
			localHolder.txtDescription.setVisibility(View.GONE);
			// Clearing the text as well as hiding it means a recycled row carries no leftover
			// description from the item it showed before.
			localHolder.txtDescription.setText("");
		}
	}
	
	@Override
	protected int getChildLayoutResouceId(	TwoLevelTree<DiagnosticsItem> model,
											boolean wasLastChild) {
		
		return R.layout.list_item_diagnostics_general_child;
	}
	
	@Override
	protected int getGroupLayoutResouceId(	TwoLevelTree<DiagnosticsItem> model,
											boolean isExpanded) {
		
		return R.layout.list_item_diagnostics_general_group;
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
		
		// False keeps recycled child rows as they are even when their last-child state differs,
		// and relies on setChildModelToView to restyle them.
		return false;
	}
	
	@Override
	protected boolean startExpanded() {
		
		// True has the base adapter expand any group whose view is bound while collapsed.
		return true;
	}
	
	protected static class GroupViewHolder extends ViewHolder{
		
		TextView txtHeader;
	}
	
	protected static class ChildViewHolder extends ViewHolder{
		
		TextView txtName;
		TextView txtDescription;
		ViewGroup cntSelector;
		View vwSpacer;
	}
}
