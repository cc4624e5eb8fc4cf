package com.raltenia.smartsetup.config;

import android.content.Context;

import com.raltenia.smartsetup.Constants;
import com.raltenia.smartsetup.helper.FileUtil;
import com.raltenia.smartsetuplibrary.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class that loads the raw tyres.csv resource and builds the list of tyre groups.
 */
public class TyreSizeLoader {

	protected final String TAG = getClass().getSimpleName();

    private static TyreSizeLoader instance;
    
    private static final int MINIMUM_NUMBER_OF_FIELDS_IN_ROW = 5;
    private static final String TYRE_SIZE_FILE_NAME = "tyres.csv";

    private List<TyreGroup> tyreGroupList = new ArrayList<TyreGroup>();
    
	public TyreSizeLoader(Context ctx) {
		try {
			loadTyreGroupArrayFromFile(ctx);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		// The static instance is set only after the file has loaded; until a constructor
		// completes, getInstance returns null.
		instance = this;
	}

	public static TyreSizeLoader getInstance() {
		return instance;
	}
	
	private void loadTyreGroupArrayFromFile(Context ctx) throws FileNotFoundException {
		
		String fileContents = FileUtil.readRawTextFromRes(ctx, R.raw.tyres);
		// Every line is re-joined with '\n' when read, and split drops the trailing empty string.
		String rows[] = fileContents.split("\\n");
		TyreGroup thisTyreGroup = null;  // use the same one for each tyre spec in the same group
		int idx;
		
		// create the 'Popular Sizes' group which will be filled with the 
		// list of most widely used wheels (calculated dynamically)
		tyreGroupList.add(new TyreGroup("Popular Sizes"));
		
		// The 'Popular Sizes' group added above is always index 0; refreshPopularWheelSizes relies
		// on that position.
		for (idx = 1; idx < rows.length; idx++) {			// idx = 1 to skip header line
			String currentRow = rows[idx];

			// disregard blank lines
			if (currentRow.length() == 0)
				continue;
			
			// create a data structure to hold the values from this line in the csv file 
			String[] currentRowFieldArray = currentRow.split(",");		// split it on commas per CSV file format
			// there should be at least 5 fields in each row
			if (currentRowFieldArray.length < MINIMUM_NUMBER_OF_FIELDS_IN_ROW)
				continue;
			
			// populate the data structure with the individual fields from the current row.  Encapsulate
			// this in try/catch because some of the fields could be corrupted
			try {
				// Columns are group, spec, width, bsd, circumference; extra columns are ignored. A
				// non-numeric field or a range error thrown by TyreSpecification drops only this
				// row.
				int col = 0;
				String group         = currentRowFieldArray[col++];
				String spec          = currentRowFieldArray[col++];
				int    width         = Integer.parseInt(currentRowFieldArray[col++]);
				int    bsd           = Integer.parseInt(currentRowFieldArray[col++]);
				int    circumference = Integer.parseInt(currentRowFieldArray[col++]);
				
				TyreSpecification tyreSpec = new TyreSpecification(group, spec, width, bsd, circumference);
				
				// start a new TyreGroup whenever the group name changes from the previous row.
				// Tyre sizes of one group that are not in contiguous rows in the csv file
				// will therefore end up in two TyreGroup objects.
				if (thisTyreGroup == null || ! thisTyreGroup.getGroup().equals(group)) {
					thisTyreGroup = new TyreGroup(group);
					tyreGroupList.add(thisTyreGroup);
				}
				
				thisTyreGroup.addTyreSpecification(tyreSpec);
				
			} catch (Exception e) {
				// don't do anything, just swallow the exception and go to next row
				e.printStackTrace();
			}
		}
	}

	public List<TyreGroup> getTyreGroupList() {
		return tyreGroupList;
	}
	
	/**
	 * Dynamically re-populate the tyre spec array for 'Popular Sizes' group
	 */
	public void refreshPopularWheelSizes() {
		final int MAX_SIZE = Constants.MAX_NUMBER_OF_POPULAR_WHEEL_SIZES;
		
		// Get the sorted array of wheel sizes that the user actually uses
	    List<WheelSizeUsageStat> sortedArray = Config.getInstance().getSortedPopularWheelSizes();
	    // At most MAX_SIZE entries are used, e.g. 8 stats give 5.
	    int arraySize = sortedArray.size() <= MAX_SIZE ? sortedArray.size() : MAX_SIZE;
	    
	    // now put these into the Popular Sizes tyre group array
	    
	    TyreGroup popularSizeArray = tyreGroupList.get(0);
	    // Cleared before the lookups, so group 0 holds only specs added in this pass; a match
	    // found there is the same object held by its loaded group.
	    popularSizeArray.getTyreSpecificationList().clear();
	    
	    for (int i = 0; i < arraySize; i++) {
	    	WheelSizeUsageStat stat = sortedArray.get(i);
	    	// look for this wheel size spec in the loaded tyre groups
	    	String spec = stat.getWheelSizeSpec();
	    	// Matches on the formatted spec text including the "  (width-bsd)" suffix. Stats with
	    	// no match are skipped, so the group can hold fewer than MAX_SIZE entries.
	    	TyreSpecification tyreSpec = TyreSizeLoader.getInstance().findTyreSpecification(spec);
	    	if (tyreSpec != null) {
	    		popularSizeArray.addTyreSpecification(tyreSpec);
	    	}
	    }
	}
	
	/**
	 * Returns the first spec with equal text, searching Popular Sizes first; null if none matches.
	 */
	public TyreSpecification findTyreSpecification(String spec) {
		for (TyreGroup tyreGroup : tyreGroupList) {
			for (TyreSpecification tyreSpecification : tyreGroup.getTyreSpecificationList()) {
				if (tyreSpecification.getSpec().equals(spec)) {
					return tyreSpecification;
				}
			}
		}
		
		return null;
	}

}
