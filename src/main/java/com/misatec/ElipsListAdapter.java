/*
 * Shows a native, optionally sectioned list in an Android ListView. setUserData reads section and
 * row counts from native code through a handle. The adapter then lays them out as flat positions:
 * with sections on, each section takes one header position followed by its rows.
 * positionToIndexPath and getPositionForIndexPath convert between flat positions and section/row
 * pairs. getView builds a header TextView, a placeholder sized to the surface, or a row whose
 * content comes from a native view or from native default item data. Row layouts are registered in
 * listItemArray so their native handles can be released when a position is rebuilt or when
 * clearList runs.
 */
package com.misatec;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class ElipsListAdapter extends BaseAdapter {

    /**
     * These view types apply only to DATA_TYPE_DATA lists; other data types use the position
     * itself as the type.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_SECTION = 1;
	/**
	 * Header height in pixels. It stays 0 until getView lays out a header inside a measured
	 * parent, and is then fixed at the text line height plus 4.
	 */
	private int sectionHeight = 0;
	private final int DATA_TYPE_DATA = 0;
    /**
     * Scratch path that every positionToIndexPath call from isEnabled, getItemViewType and getView
     * overwrites, so its values are valid only right after that call.
     */
    private IndexPath indexPath = new IndexPath();

	/**
	 * Native handle passed as the first argument to every native call.
	 */
	private int userData;

	private int dataType;
	public int numberOfSections;
	/**
	 * Row count for each section, filled in place by nativeGetNumberOfRows in setUserData.
	 */
	public int[] numberOfRows;
	private boolean hasSection;
	/**
	 * Number of flat positions: all rows, plus one header per section when hasSection is set.
	 */
	public int numberOfItems;
    private int sectionBackgroundColor = Color.WHITE;
    private int sectionTextColor = Color.BLACK;
    private int sectionGravity = Gravity.LEFT;
	
	private int mode;				//  0 - normal 1 - edit
	/**
	 * Row layouts registered through notifyListItemAdded; each may hold a native view handle or
	 * default item data that must be released.
	 */
	private ArrayList<ElipsListItemLayout> listItemArray = new ArrayList<ElipsListItemLayout>();
	/**
	 * Position of the row getView is building. notifyListItemAdded uses it to find the layout
	 * already registered at that position, so it is set before that call and before the native
	 * view calls.
	 */
	private int listItemPosition;

	/**
	 * Section and row that a flat position resolves to; for a header, positionToIndexPath sets row
	 * to -1 and isSectionHeader to true.
	 */
	public class IndexPath {
		public int section;
		public int row;
		public boolean isSectionHeader;
	}

	public void setSectionBackgroundColor(int color) {
		// -1 and -2 select the default white; any other value is taken as RGB and made fully
		// opaque, so 0x336699 becomes 0xFF336699.
		if (color == -1 || color == -2) {
		    sectionBackgroundColor = Color.WHITE;
		    return;
		}
		int alpha = 255 << 24;
		sectionBackgroundColor = alpha | color;
	}

    public void setSectionTextColor(int color) {
		// Same rule as the background colour: -1 and -2 restore black, and other values get their
		// alpha forced to 255.
		if (color == -1 || color == -2) {
		    sectionTextColor = Color.BLACK;
		    return;
		}
		int alpha = 255 << 24;
		sectionTextColor = alpha | color;
    }

    public void setSectionGravity(int gravity) {
		sectionGravity = gravity;
    }

	/**
	 * Set the native data
	 *
	 * @param userData
	 * @return true if reloading is necessary
	 */
	public boolean setUserData(int userData) {
		this.userData = userData;
		// The old data type and sectioning are kept so the result can report whether the view type
		// layout changed.
		int previousDataType = dataType;
		dataType = nativeGetDataType(userData);
		numberOfSections = nativeGetNumberOfSections(userData);
		numberOfRows = new int[numberOfSections];
		nativeGetNumberOfRows(userData, numberOfSections, numberOfRows);
		boolean previousHasSection = hasSection;
		hasSection = nativeHasSection(userData)!=0;
		// Example: rows {2,3} give 7 items with sections (2 headers plus 5 rows) and 5 without.
		if(hasSection) {
			numberOfItems = numberOfSections;
		}
		else
		{
			numberOfItems = 0;
		}
		for(int i = 0; i < numberOfSections; i++) numberOfItems += numberOfRows[i];

		// Only a change in data type or sectioning is reported, because those alter
		// getViewTypeCount and getItemViewType; a change in counts alone returns false.
		return previousDataType != dataType || previousHasSection != hasSection;
	}

	public int getUserData() {
		return userData;
	}

	/**
	 * Registers a list item, releasing the one previously registered at the same position
	 * @param listParentView
	 */
	public void notifyListItemAdded(ElipsListItemLayout listParentView) {
		// Looks for the first layout already registered at listItemPosition.
		Iterator<ElipsListItemLayout> iter = listItemArray.iterator();
		while(iter.hasNext()) {
			ElipsListItemLayout currentParentView = iter.next();
			if(currentParentView.getPosition() == listItemPosition) {
				// The same layout is already registered, so it is not added a second time.
				if(currentParentView == listParentView) {
					return;
				}
				// A non-zero userData is a native view handle, and a non-zero defItemData native
				// default item data; either is released and zeroed so it is never released twice.
				if(currentParentView.userData != 0) {
					nativeReleaseView(userData, currentParentView.userData);
					currentParentView.removeContentView();
					currentParentView.userData = 0;
				}
				else if(currentParentView.defItemData != 0) {
					nativeReleaseDefaultItemData(userData, currentParentView.defItemData);
					currentParentView.defItemData = 0;
				}
				// Removal goes through the list rather than the iterator, so the loop must stop
				// here; continuing would throw ConcurrentModificationException.
				listItemArray.remove(currentParentView);
				break;
			}
		}
		// Reached both when no layout matched and after the old one was released.
		listItemArray.add(listParentView);
	}

	/**
	 * This method should include all the contentView removing logic
	 * @param listParentView
	 */
   public void notifyListItemRemoved(ElipsListItemLayout listParentView) {
        // Detaches the content and zeroes both handles without any native release; clearList
        // releases default item data before calling this.
        listParentView.removeContentView();
        listItemArray.remove(listParentView);
        listParentView.userData = 0;
	    listParentView.defItemData = 0;
    }
	@Override
	public boolean isEnabled(int position) {
		// Headers and positions outside the data cannot be selected; without sections every
		// position is enabled.
		if(hasSection) {
			if (!this.positionToIndexPath(position, this.indexPath)) {
			    System.out.println("getItemViewType ====> ERROR");
			    return false;
			}
			if(indexPath.isSectionHeader) return false;
		}
		return true;
	}

	@Override
	public int getCount() {
		return numberOfItems;
	}

	@Override
	public Object getItem(int position) {
		return null;  // not used
	}

	@Override
	public long getItemId(int position) {
		return 0;  //not used
	}
	
	@Override
	public int getItemViewType(int position) {
		if(dataType == DATA_TYPE_DATA) {
			if(hasSection) {
				if (!this.positionToIndexPath(position, indexPath)) {
				    System.out.println("Error: wrong list index in getItemViewType()");
				    // Out-of-range positions report the header type.
				    return VIEW_TYPE_SECTION;
				}
				return indexPath.isSectionHeader?VIEW_TYPE_SECTION:VIEW_TYPE_ITEM;
			}
			return VIEW_TYPE_ITEM;
		}
		// each item has its own view type
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// One type for plain rows, two with headers, or one per item for other data types, so each
		// per-position type from getItemViewType stays below the count.
		return dataType == DATA_TYPE_DATA?(hasSection?2:1):numberOfItems;
	}

	/**
	 * Walks the sections, subtracting each section's span (its rows, plus one when hasSection)
	 * until position goes negative. Example with rows {2,3} and sections: position 3 goes negative
	 * in section 1 at offset 0, so it is the header (row -1). Position 4 gives offset 1, which is
	 * row 0. Returns false when position lies beyond the last section.
	 */
	public boolean positionToIndexPath(int position, IndexPath indexPath) {
		int row = 0;
		int section;
		for (section = 0; section < numberOfSections; section++) {
		    row = numberOfRows[section];
		    if(hasSection) row++;
		    position -= row;
		    if (position < 0) {
		        // Turns the negative remainder back into the offset inside the current section's
		        // span.
		        row = position + row;
		        break;
		    }
		}
		indexPath.section = section;
		indexPath.row = row;
		// With sections, offset 0 is the header, so the row numbers shift down by one.
		if(hasSection) indexPath.row--; 
		indexPath.isSectionHeader = hasSection && row == 0;

		return section < numberOfSections;
	}
	
	/**
	 * With sections, moves to the next row or to row 0 of the next section. Without sections, it
	 * treats the list as one run: it compares row with numberOfItems and keeps the section.
	 * Returns false at the end and leaves next unchanged.
	 */
	public boolean getNextIndexPath(IndexPath current, IndexPath next) {
		boolean hasNext = false;
		if(hasSection) {
			if (current.row < numberOfRows[current.section] - 1) {
			    next.section = current.section;
			    next.row = current.row + 1;
			    hasNext = true;
			} else if (current.section < numberOfSections - 1) {
			    next.section = current.section + 1;
			    next.row = 0;
			    hasNext = true;
			}
		}
		else {
			if(current.row < numberOfItems - 1) {
				next.section = current.section;
				next.row = current.row + 1;
				hasNext = true;
			}
		}
		return hasNext;
	}
	
	/**
	 * Steps back one row or, with sections, to the last row of the previous section; returns false
	 * at the first row and leaves previous unchanged.
	 */
	public boolean getPreviousIndexPath(IndexPath current, IndexPath previous) {
		boolean hasPrevious = false;
		if (current.row > 0) {
		    previous.section = current.section;
		    previous.row = current.row - 1;
		    hasPrevious = true;
		}  else if (hasSection && current.section > 0) {
		    previous.section = current.section - 1;
		    previous.row = numberOfRows[previous.section] - 1;
		    hasPrevious = true;
		}
		return hasPrevious;
	}

	/**
	 * Sums the height plus divider of every header and row before position; position 0 yields 0.
	 * Headers count sectionHeight, which stays 0 until getView has laid out a header.
	 */
	public int getYForPosition(ListView listView, int position) {
		int y = 0;
		int position_it = position;
		// Stops once position entries have been counted. Example with sections, rows {2,3} and
		// position 3: the section 0 header and rows 0 and 1 give sectionHeight + h(0,0) + h(0,1) +
		// 3 dividers.
		for (int section = 0; section < numberOfSections && position_it != 0; section++) {
			if(hasSection) {
				y += sectionHeight + listView.getDividerHeight();
				position_it--;
				// The target is the first row of this section, whose top sits just below the
				// header counted here.
				if (position_it == 0) return y;
		    }
		
			final int rowsNumber = numberOfRows[section];
		    for (int row = 0; row < rowsNumber; row++) {
		        y += this.nativeGetRowHeight(userData, section, row) + listView.getDividerHeight();
		        position_it--;
		        if (position_it == 0) break;
		    }
		}
		return y;
	}
	
	public int getYForIndexPath(ListView listView, int section, int row) {
		int currentSection = 0;
		int currentRow = 0;
		int y = 0;
		// Adds every header and row of earlier sections, then the target section's header, then
		// the rows before row, giving the top of that row.
		for(currentSection = 0; currentSection < section; currentSection++) {
	    	final int rowsNumber = numberOfRows[currentSection];
			if(hasSection) {
				y += sectionHeight + listView.getDividerHeight();
			}
            for(currentRow = 0; currentRow < rowsNumber; currentRow++) {
            	y += this.nativeGetRowHeight(userData, currentSection, currentRow) + listView.getDividerHeight();
            }
		}
		if(hasSection) {
			y += sectionHeight + listView.getDividerHeight();
	    }
		// After the first loop currentSection equals section, so these heights come from the
		// target section.
		for(currentRow = 0; currentRow < row; currentRow++) {
        	y += this.nativeGetRowHeight(userData, currentSection, currentRow) + listView.getDividerHeight();
        }
		return y;
	}

	/**
	 * Inverse of positionToIndexPath for rows: with rows {2,3} and sections, section 1 row 0 gives
	 * 1 + 2 + 1 + 0 = 4.
	 */
	public int getPositionForIndexPath(int section, int row) {
		int position = 0;
		for(int currentSection = 0; currentSection < section; currentSection++) {
			if(hasSection)
				position++;
			position += numberOfRows[currentSection];
		}
		if(hasSection)
			position++;
		return position + row;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutParams params = null;
		int width = parent.getWidth();
		// A zero width or height means the parent is not measured yet; such views get placeholder
		// sizes from the surface view.
		boolean widthAndHeightReady = width != 0 && parent.getHeight() != 0;
	    // An empty TextView is returned for an invalid position so the ListView still receives a
	    // view.
	    if (!this.positionToIndexPath(position, this.indexPath)) {
	        System.out.println("Error: wrong list index in getView()");
	        return new TextView(ElipsPort.elipsSurfaceView.getContext());
	    }
	
	    if (this.indexPath.isSectionHeader) {
	        TextView textView = (TextView)convertView;
	        if (textView == null) textView = new TextView(ElipsPort.elipsSurfaceView.getContext());
	        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
	        if(widthAndHeightReady)
	        {
                textView.setTextColor(sectionTextColor);
                textView.setBackgroundColor(sectionBackgroundColor);
                textView.setGravity(sectionGravity);
		        textView.setText(this.nativeTitleForSection(this.userData, this.indexPath.section));
		        // Computed from the first header only; every later header and both Y methods use
		        // this value.
		        if (sectionHeight == 0) sectionHeight = textView.getLineHeight() + 4;
		        // Existing list params are resized in place, with a relayout only when the size
		        // differs; otherwise new params tagged with the header view type are set just
		        // before returning.
		        if (layoutParams instanceof LayoutParams) {
		        	if(layoutParams.width != parent.getWidth() || layoutParams.height != sectionHeight) {
			            layoutParams.width = parent.getWidth();
			            layoutParams.height = sectionHeight;
					    textView.requestLayout();
		        	}
		        } else {
		            params = new LayoutParams(parent.getWidth(), sectionHeight, VIEW_TYPE_SECTION);
		        }
	        }
	        else
	        {
		        if (layoutParams instanceof LayoutParams) {
		        	// Parent not measured: the header takes the surface width and the surface
		        	// height plus 100.
		        	if(layoutParams.width != ElipsPort.elipsSurfaceView.getWidth() || layoutParams.height != ElipsPort.elipsSurfaceView.getHeight() + 100) {
			            layoutParams.width = ElipsPort.elipsSurfaceView.getWidth();
			            layoutParams.height = ElipsPort.elipsSurfaceView.getHeight() + 100;
					    textView.requestLayout();
		        	}
		        } else {
		            params = new LayoutParams(ElipsPort.elipsSurfaceView.getWidth(), ElipsPort.elipsSurfaceView.getHeight() + 100, VIEW_TYPE_SECTION);
		        }
	        }
	        if (params != null) textView.setLayoutParams(params);
	        return textView;
	    }
	    else 
	    {
	        // Placeholder row with no native content, sized like an unmeasured header.
	        if(!widthAndHeightReady) {
	            ElipsListItemLayout view;
	            if (convertView == null) convertView = new ElipsListItemLayout(ElipsPort.elipsSurfaceView.getContext(), this);
	            view = (ElipsListItemLayout)convertView;
	            view.setPosition(position);
			    ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
			    if (layoutParams instanceof LayoutParams) {
			    	if(layoutParams.width != ElipsPort.elipsSurfaceView.getWidth() || layoutParams.height != ElipsPort.elipsSurfaceView.getHeight() + 100) {
			            layoutParams.width = ElipsPort.elipsSurfaceView.getWidth();
			            layoutParams.height = ElipsPort.elipsSurfaceView.getHeight() + 100;
			    		convertView.requestLayout();
			    	}
			    } else {
			        convertView.setLayoutParams(new LayoutParams(ElipsPort.elipsSurfaceView.getWidth(), ElipsPort.elipsSurfaceView.getHeight() + 100));
			    }
				return convertView;
	        }
	        // When ElipsPort.isListItemForSize is set, the row gets only the parent width and
	        // native row height, with no content.
	        if(ElipsPort.isListItemForSize)
	        {
	            ElipsListItemLayout view;
	            if (convertView == null) convertView = new ElipsListItemLayout(ElipsPort.elipsSurfaceView.getContext(), this);
	            view = (ElipsListItemLayout)convertView;
	            view.setPosition(position);
	            int height = this.nativeGetRowHeight(this.userData, this.indexPath.section, this.indexPath.row);
	            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
			    if (layoutParams instanceof LayoutParams) {
			    	if(layoutParams.width != parent.getWidth() || layoutParams.height != height) {
	                    layoutParams.width = parent.getWidth();
	                    layoutParams.height = height;
			    		convertView.requestLayout();
			    	}
			    } else {
	                params = new LayoutParams(parent.getWidth(), height);
	                convertView.setLayoutParams(params);
			    }
	            return convertView;
	        }
	        else
	        {
        		// Stays true while native row data is fetched and the row is sized, and is reset
        		// once the layout params are set.
        		ElipsPort.discardListSetDataProvider = true;

	        	ElipsListDefaultItemData defaultItemData = new ElipsListDefaultItemData();
	            int itemIndex = nativeGetDefaultItemData(this.userData, this.indexPath.section, this.indexPath.row, defaultItemData);
        		ElipsListItemLayout listItem;
        		
	        	if(itemIndex == 0) //default item native implementation is not available, use android item
	        	{

	                if (convertView == null) {
	                	listItem = new ElipsListItemLayout(ElipsPort.elipsSurfaceView.getContext(), this);
		                // The layout is published in ElipsPort.listParentView, with
		                // listItemPosition set, only for the duration of the native view call.
		                ElipsPort.listParentView = listItem;
		                listItemPosition = position;
		                convertView = listItem;
	                    listItem.userData = this.nativeGetView(userData, this.indexPath.section, this.indexPath.row);
		                ElipsPort.listParentView = null;
	                }
	                else
	                {
	                	listItem = (ElipsListItemLayout)convertView;
		                ElipsPort.listParentView = listItem;
		                listItemPosition = position;
	                    // A recycled layout with no native view gets a new one; otherwise its
	                    // handle goes to nativeUpdateView and is replaced by the handle returned.
	                    if(listItem.userData == 0)
	                    {
	                    	listItem.userData = this.nativeGetView(userData, this.indexPath.section, this.indexPath.row);
	                    }
	                    else
	                    {
	                    	listItem.userData = this.nativeUpdateView(userData, this.indexPath.section, this.indexPath.row, listItem.userData);
	                    }
		                ElipsPort.listParentView = null;
	                }
	        	}
	        	else
	        	{
                    ElipsListItemLayout view;
                    // A default item layout is reused only if it carries default item data and was
                    // built for this same position. Otherwise a new one is registered, which
                    // releases whatever layout was registered at this position.
                    if (convertView == null || ((ElipsListItemLayout)convertView).defItemData == 0  || ((ElipsListItemLayout)convertView).getPosition() != position)
                    {
                    	view = new ElipsListDefaultItemLayout(this, defaultItemData, width);
                		listItemPosition = position;
                		convertView = view;
                		notifyListItemAdded(view);
                        // This index from nativeGetDefaultItemData is the handle that
                        // notifyListItemAdded and clearList later release.
                        view.defItemData = itemIndex;
                    }
                    else
                    {
                        view = (ElipsListItemLayout)convertView;
                		listItemPosition = position;
                    }
                    listItem = view;
	        	}
	        	
	        	int height;
	            listItem.setPosition(position);
	            // The height comes from native code on every build, so a recycled row is resized
	            // when its height differs.
	            height = this.nativeGetRowHeight(this.userData, this.indexPath.section, this.indexPath.row);
	            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
			    if (layoutParams instanceof LayoutParams) {
			        if(layoutParams.width != width || height != layoutParams.height) {
			            layoutParams.width = width;
			            layoutParams.height = height;
			            convertView.requestLayout();
			        }
			    } else {
			        convertView.setLayoutParams(new LayoutParams(width, height));
			    }
			    
        		ElipsPort.discardListSetDataProvider = false;
	    		
                // Editing properties are read after sizing and passed with the final width and
                // height to updateMode.
                ElipsListProperties listProperties = new ElipsListProperties();
                ElipsPort.getInstance().listGetProperties(this.getUserData(), this.indexPath.section, this.indexPath.row, listProperties);
                int editingStyle = listProperties.getEditingStyle();
                
                // Mode 1 selects the editing accessory type instead of the normal one.
                int accessoryType = this.mode == 1?listProperties.getEditingAccessoryType():listProperties.getAccessoryType();
                boolean canReorder = listProperties.getCanReorder() != 0;
                boolean isEditable = listProperties.getIsEditable() != 0;
                boolean shouldIndentWhileEditing = listProperties.getShouldIndentWhileEditing() != 0;
	    		((ElipsListItemLayout)convertView).updateMode(this.getUserData(), width, height, mode, editingStyle, accessoryType,  canReorder, isEditable, shouldIndentWhileEditing); 
	        }
	        return convertView;
	    }
    }

	//************* native calls ***************//
	private native String nativeTitleForSection(int dataOrDelegate, int section);
	private native int nativeGetDataType(int dataOrDelegate);
	private native int nativeGetNumberOfSections(int dataOrDelegate);
	private native void nativeGetNumberOfRows(int dataOrDelegate, int sections, int[] rows);
	private native int nativeGetRowHeight(int dataOrDelegate, int section, int row);
	private native int nativeHasSection(int dataOrDelegate);
	private native int nativeGetView(int dataOrDelegate, int section, int row);
	private native int nativeGetDefaultItemData(int dataOrDelegate, int section, int row, ElipsListDefaultItemData defaultItemData);
	private native int nativeUpdateView(int dataOrDelegate, int section, int row, int viewProperties);
	public native void nativeReleaseView(int dataOrDelegate, int viewProperties);
	public native void nativeReleaseDefaultItemData(int dataOrDelegate, int viewProperties);

	
    /**
     * Rows pick up the new mode only when getView next builds them.
     */
    public void setMode(int mode) {
		this.mode = mode;
	}

    public void clearList() {
		// The size is captured once and index 0 is read on every pass; a layout removed through
		// notifyListItemRemoved moves the next one to the front.
		int s = listItemArray.size();
		ElipsListItemLayout listItem;
		for (int i = 0; i < s; ++i) {
			listItem = listItemArray.get(0);
			// listParentView holds the layout while its native data is released, and is cleared
			// after the loop.
			ElipsPort.listParentView = listItem;
			if(listItem.userData != 0)
			{
			    this.nativeReleaseView(userData, listItem.userData);
			}
			else if (listItem.defItemData != 0) {
			    this.nativeReleaseDefaultItemData(userData, listItem.defItemData);
			    notifyListItemRemoved(listItem);
			}
		}
		ElipsPort.listParentView = null;
	}

}
