/*
 * Renders diagnostics items as a two-level expandable list in which group rows show the item's
 * name and child rows show its short description. The base adapter inflates one fixed layout per
 * level and lets the stage methods cache view lookups in a holder tagged on the row. It then calls
 * the set methods on every bind, including binds of recycled rows, so each styled property is
 * written in both branches.
 */
package com.belralix.uscan.control.adapter.expandable;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.TwoLevelTree;
import com.belralix.uscan.model.DiagnosticsItem;

import java.util.ArrayList;

public class CodeConnectTwoLevelListAdapter extends TwoLevelTreeListAdapter<DiagnosticsItem>{

	public CodeConnectTwoLevelListAdapter(	Context context, 
											ArrayList<TwoLevelTree<DiagnosticsItem>> groupArray) {
		
		super(context, groupArray);
	}
	
	@Override
	protected void stageGroupViewHolder(ViewHolder viewHolder, View convertView) {
		
		GroupViewHolder localHolder = (GroupViewHolder)viewHolder;
		
		localHolder.txtName = (TextView)convertView.findViewById(R.id.text_codeconnect_group_item_header);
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
		
		localHolder.txtDescription = (TextView)convertView.findViewById(R.id.text_codeconnect_child_item_description);
		
		localHolder.vwSpacer = convertView.findViewById(R.id.view_codeconnect_child_item_lastchildspacer);
		localHolder.cntSelector = (ViewGroup)convertView.findViewById(R.id.container_codeconnect_child_item_selector);
	}
	
	@Override
	protected void setChildModelToView(	ViewHolder viewHolder, 
										TwoLevelTree<DiagnosticsItem> model, 
										int groupId,
										boolean wasLastChild) {
		
		ChildViewHolder localHolder = (ChildViewHolder)viewHolder;
		DiagnosticsItem codeItem = model.getNode();
		
		localHolder.txtDescription.setText(codeItem.getShortDescription());
		
		// get group header to decide if child should be bold or not
		TwoLevelTree<DiagnosticsItem> parentGroup = model.getParent();
		DiagnosticsItem parentItem = parentGroup.getNode();
		// Bold applies only when the parent group's category id is exactly "BOLD". The else branch
		// resets the typeface to normal because a recycled row may still be bold from a child of
		// another group.
		if( parentItem.getDiagnosticsItemCategory().getId().equals("BOLD")){
			localHolder.txtDescription.setTypeface(null, Typeface.BOLD);
		} else {
			localHolder.txtDescription.setTypeface(null, Typeface.NORMAL);
		}
		
		// Because inflateOnWasLastChildMismatch returns false, the same child layout serves middle
		// and last rows, so the bottom cell background and the spacer are toggled here instead.
		// Both branches set both properties so a recycled row never keeps the other state.
		if( wasLastChild ){
			localHolder.cntSelector.setBackgroundResource(R.drawable.table_cell_bottom);
			localHolder.vwSpacer.setVisibility(View.VISIBLE);
		} else {
			localHolder.cntSelector.setBackgroundResource(R.drawable.table_cell_middle);
			localHolder.vwSpacer.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected int getChildLayoutResouceId(	TwoLevelTree<DiagnosticsItem> model,
											boolean wasLastChild) {
		
		return R.layout.list_item_codeconnect_child;
	}
	
	@Override
	protected int getGroupLayoutResouceId(	TwoLevelTree<DiagnosticsItem> model,
											boolean isExpanded) {
		
		return R.layout.list_item_codeconnect_group;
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
		
		// False lets the base adapter reuse any recycled child row as it is, which is why
		// setChildModelToView restyles last and middle rows itself.
		return false;
	}
	
	@Override
	protected boolean startExpanded() {
		
		// True makes the base getGroupView expand any group bound while collapsed, so groups open
		// on first display and reopen the next time their row is bound.
		return true;
	}
	
	protected static class GroupViewHolder extends ViewHolder{
		
		TextView txtName;
	}
	
	protected static class ChildViewHolder extends ViewHolder{
		
		TextView txtDescription;
		ViewGroup cntSelector;
		View vwSpacer;
	}
}
