package com.belralix.uscan.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.leolibrary.common.LeoDTCLicenseCategory;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.interfaces.TwoLevelTree;
import com.belralix.uscan.control.storage.DiagnosticsItemDaoImpl;

import java.util.Collection;

/**
 * Class to hold information about a diagnostics item - which could be a module (like engine)
 * or a diagnostic function (like turning off the engine light through erase codes) or a vehicle
 * specific function (like TPMS resets vary by vehicle model)
 *
 */
@DatabaseTable(tableName = "diagnostics_item", daoClass = DiagnosticsItemDaoImpl.class)
public class DiagnosticsItem implements Parcelable, TwoLevelTree<DiagnosticsItem> {

	public static enum DiagnosticsStatus {
		Complete,
		Incomplete,
		NotAvailable,
		Unknown
	}
	
	
	/**
	 * Default ctor -- available for ORMLite
	 */
	public DiagnosticsItem() {
		// Gives an empty name, a placeholder category with key DI_CAT_KEY_UNKNOWN, a null
		// description and the Custom destination.
		this("", new DiagnosticsItemCategory("DI_CAT_KEY_UNKNOWN", 
				-1, DiagnosticsItemCategory.CategoryType.Item,
				DiagnosticsItemCategory.CategoryDataType.DiagnosticsItem)
				, null, DiagnosticsNavigationEvent.DesiredDestination.Custom);
	}

	/**
	 * 
	 * @param in The parcel.
	 */
	public DiagnosticsItem(Parcel in) {
		// Must read in exactly the order writeToParcel writes. Children, PIDs, attributes, upgrade
		// info and progress message are not carried over.
		this.name = in.readString();
		// Only the category id crosses the parcel; the category is rebuilt from that id and -1.
		this.diagnosticsItemCategory = new DiagnosticsItemCategory(in.readString(), -1);
		this.shortDescription = in.readString();
		this.friendlyDescription = in.readString();
		this.severity = in.readInt();
		// A module is always created here, even when the writer had none. In that case it gets an
		// empty id, Integer.MIN_VALUE indices and icon 0.
		this.module = new DiagnosticsModule(in.readString());
		this.module.setVehicleCodeIndices(in.readInt(), in.readInt());
		this.module.setIconResourceId(in.readInt());
		this.licenseCategory = in.readString();
		String status = in.readString();
		// An empty status string leaves status null rather than Unknown.
		if (status.length() > 0)
			this.status = DiagnosticsStatus.valueOf(status);
		this.navigationDestination = DiagnosticsNavigationEvent.DesiredDestination.valueOf(in.readString());
		this.id = in.readInt();
		// temporaryResourceId is not parcelled, so it always restarts at 0 in the copy.
		temporaryResourceId = 0;
	}
	
	/**
	 * Simple ctor
	 * @param name Name of item.  Should never change.
	 */
	public DiagnosticsItem(String name, DiagnosticsItemCategory diagnosticsItemCategory, 
			String description, DiagnosticsNavigationEvent.DesiredDestination lastLevelDestination) {
		this.name = name;
		this.shortDescription = description;
		this.navigationDestination = lastLevelDestination;
		// -1 is the in-memory id until a stored id is set.
		this.id = -1;
		// New items start as Unknown status with the NA license category.
		this.status = DiagnosticsStatus.Unknown;
		this.diagnosticsItemCategory = diagnosticsItemCategory;
		temporaryResourceId = 0;
		licenseCategory = LeoDTCLicenseCategory.NA.toString();
	}
	
	public DiagnosticsItem(String name, String description,  DiagnosticsNavigationEvent.DesiredDestination lastLevelDestination) {
		this(name, new DiagnosticsItemCategory("DI_CAT_KEY_UNKNOWN", 
				-1, DiagnosticsItemCategory.CategoryType.Item,
				DiagnosticsItemCategory.CategoryDataType.DiagnosticsItem), description, 
				lastLevelDestination);
	}

	public void setId(int id) {
		this.id = id;
	}

	
	@Override
	public int getId() {
		return id;
	}
	
	
	/* TwoLevelTree<DiagnosticsItem> interface impl */
	@Override
	public int getChildCount() {
		// The children collection is lazy, so size() reads through the stored rows rather than a
		// cached count.
		return getChildren().size();
	}
	

	@Override
	public DiagnosticsItem getParent() {
		return parent;
	}
	
	/**
	 * By setting the parent to an an object, one is making the caller a child of the passed in object.
	 * The parent owns the children in terms of persistence storage.  Children merely maintain references
	 * to their parents.
	 * @param parent 
	 */
	public void setParent(DiagnosticsItem parent) {
		this.parent = parent;
	}
	
	@Override
	public DiagnosticsItem[] getChildArray() {
		// children must already be set by ORMLite or setChildren; constructors leave it null.
		return this.children.toArray(new DiagnosticsItem[getChildren().size()]);
	}
	
	public Collection<DiagnosticsItem> getChildren() {
		return children;
	}
	
	/**
	 * Should really only be used by ORMLite
	 * @param children
	 */
	public void setChildren(Collection<DiagnosticsItem> children) {
		this.children = children;
	}
	
	/**
	 * Keeps both sides of the link in step: the child's parent field is the stored foreign key,
	 * while children is the collection view of it. Requires a non-null children collection.
	 */
	public void addChild(DiagnosticsItem item) {
		this.children.add(item);
		/* One must update the parent so it maintains a copy.  item is the semiOwner.
		 * one must update the parent so the child maintains a copy.  parent is the owner
		 * of the relationship.
		 */
		item.setParent(this);
	}
	
	/**
	 * Clearing the parent removes the stored link from the child's side as well as from the
	 * collection.
	 */
	public void removeChild(DiagnosticsItem item) {
		this.children.remove(item);
		/* since we're taking it out of the collection, it's parent should be null 
		 *  one must update the parent so the item maintains its copy of the relationship.
		 *  the parent is the owner of the relationship.
		 */
		item.setParent(null);
	}
	/* END TwoLevelTree<DiagnosticsItem> interface impl */
	
	public String getLicenseCategory() {
		return licenseCategory;
	}
	
	public void setLicenseCategory(String licenseCategory) {
		this.licenseCategory = licenseCategory;
	}
	
	public void setUpgradeInfo(DiagnosticsItemUpgradeInfo upgradeInfo) {
		this.diagnosticsItemUpgradeInfo = upgradeInfo;
	}
	
	public DiagnosticsItemUpgradeInfo getUpgradeInfo() {
		return diagnosticsItemUpgradeInfo;
	}
        
        public Collection<DiagnosticsItemPID> getPIDs() {
		return pids;
	}
	
	public void setPIDs(Collection<DiagnosticsItemPID> pids) {
		this.pids = pids;
	}
        
	/**
	 * Like addChild, this sets the back-reference that holds the stored link. pids must already be
	 * non-null.
	 */
	public void addPID(DiagnosticsItemPID pid) {
		this.pids.add(pid);
		pid.setDiagnosticsItem(this);
	}
	
	public void removePID(DiagnosticsItemPID pid) {
		this.pids.remove(pid);
		pid.setDiagnosticsItem(null);
	}
        
	public Collection<DiagnosticsItemAttribute> getAttributes() {
		return attributes;
	}
	
	public void setAttributes(Collection<DiagnosticsItemAttribute> attributes) {
		this.attributes = attributes;
	}
        
        /**
         * Same rule as addPID, applied to the attributes collection.
         */
        public void addAttribute(DiagnosticsItemAttribute attribute) {
		this.attributes.add(attribute);
		attribute.setDiagnosticsItem(this);
	}
	
	public void removeAttribute(DiagnosticsItemAttribute attribute) {
		this.attributes.remove(attribute);
		attribute.setDiagnosticsItem(null);
	}
	
	public void setStatus(DiagnosticsItem.DiagnosticsStatus status) {
		this.status = status;
	}
	
	public DiagnosticsItem.DiagnosticsStatus getStatus() {
		return status;
	}
	public void setModule(DiagnosticsModule module) {
		this.module = module;
	}
	
	public DiagnosticsModule getModule() {
		return this.module;
	}
	
	public void setName(String value) {
		this.name = value;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setShortDescription(String value) {
		this.shortDescription = value;
	}
	
	public void setFriendlyDescription(String value) {
		this.friendlyDescription = value;
	}
	
	public void setSeverity(int value) {
		this.severity = value;
	}
	
	public String getShortDescription() {
		return this.shortDescription;
	}
	
	public String getFriendlyDescription() {
		return this.friendlyDescription;
	}
	
	public int getSeverity() {
		return this.severity;
	}
	
	public DiagnosticsNavigationEvent.DesiredDestination getNavigationDestination() {
		return navigationDestination;
	}

	public void setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination navigationDestination) {
		this.navigationDestination = navigationDestination;
	}

	public void setDiagnosticsItemCategory(DiagnosticsItemCategory diagnosticsItemCategory) {
		this.diagnosticsItemCategory = diagnosticsItemCategory;
	}

	public DiagnosticsItemCategory getDiagnosticsItemCategory() {
		return diagnosticsItemCategory;
	}
        
	/**
	 * @param resourceId The drawableId of the item.
	 */
	public void setTemporaryResourceId(int resourceId) {
		temporaryResourceId = resourceId;
	}

	public int getTemporaryResourceId() {
		return temporaryResourceId;
	}
        
	public void setProgressMessage(String msg) {
		this.progressMessage = msg;
	}
	
	public String getProgressMessage() {
		return progressMessage;
	}
        

	/* 
	 * Used to regenerate object
	 */
	public static final Parcelable.Creator<DiagnosticsItem> CREATOR = new Parcelable.Creator<DiagnosticsItem>() {
		@Override
		public DiagnosticsItem createFromParcel(Parcel in) {
			Log.v("UScan", "Creating DiagnosticsItem from parcel");
			return new DiagnosticsItem(in);
		}
		
		@Override
		public DiagnosticsItem[] newArray(int size) {
			return new DiagnosticsItem[size];
		}
	};
	
	
	
	/**
	 * Not a database field, so it is never stored; it holds only a runtime drawable id.
	 */
	private int temporaryResourceId;  
	
	@DatabaseField(generatedId = true) 
	private int id;
	
	@DatabaseField
	private String name;
	
	@DatabaseField(canBeNull = false, foreign = true)
	private DiagnosticsItemCategory diagnosticsItemCategory;
	
	@DatabaseField(canBeNull = true, foreign = true)
	private DiagnosticsItem parent;
	
	/**
	 * Lazy foreign collections: they stay null until ORMLite supplies them, and iterating them
	 * queries the database.
	 */
	@ForeignCollectionField(eager = false) 
	private Collection<DiagnosticsItem> children;
        
        @ForeignCollectionField(eager = false)
        private Collection<DiagnosticsItemPID> pids;

	@ForeignCollectionField(eager = false)
        private Collection<DiagnosticsItemAttribute> attributes;
        
	/**
	 * foreignAutoRefresh loads the module's columns whenever this item is queried, not just its
	 * id.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private DiagnosticsModule module;
	
	@DatabaseField(canBeNull = true, foreign = true)
	private DiagnosticsItemUpgradeInfo diagnosticsItemUpgradeInfo;
	
	@DatabaseField()
	private String licenseCategory;
	
	@DatabaseField()
	private String shortDescription;
	
	@DatabaseField()
	private String friendlyDescription;
	
	@DatabaseField()
	private int severity;
	
	@DatabaseField() 
	private DiagnosticsItem.DiagnosticsStatus status;	
	
	@DatabaseField()
	private DiagnosticsNavigationEvent.DesiredDestination navigationDestination; 
	
	/**
	 * Not stored and not parcelled; it exists only on this instance.
	 */
	private String progressMessage;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(diagnosticsItemCategory.getId());
		dest.writeString(shortDescription);
		dest.writeString(friendlyDescription);
		dest.writeInt(severity);
		
		// With no module, sentinels are written: an empty id, Integer.MIN_VALUE for both code
		// indices (erase not allowed) and icon 0.
		if (module == null) {
			dest.writeString("");
			dest.writeInt(Integer.MIN_VALUE);
			dest.writeInt(Integer.MIN_VALUE);
			dest.writeInt(0);
		}
		else {
			dest.writeString(module.getId());
			dest.writeInt(module.getReadCodesIndex());
			dest.writeInt(module.getEraseCodesIndex());
			dest.writeInt(module.getIconResourceId());
		}
		
		dest.writeString(this.licenseCategory);
		// status and navigationDestination must be non-null here. The reader treats an empty
		// status string as null.
		dest.writeString(status.toString());
		dest.writeString(navigationDestination.toString());
		dest.writeInt(this.id);
	}

	@Override
	public DiagnosticsItem getNode() {
		return this;
	}

}
