package com.raltenia.smartsetup.config;

public class TyreSpecification {

	protected final String TAG = getClass().getSimpleName();

	private static final int	MINIMUM_TYRE_WIDTH			= 15;
	private static final int	MAXIMUM_TYRE_WIDTH			= 102;
	private static final int	MINIMUM_TYRE_BSD			= 290;
	private static final int	MAXIMUM_TYRE_BSD			= 650;
	/**
	 * Circumference limits are inclusive and checked only when width and bsd are both 0.
	 */
	private static final int	MINIMUM_TYRE_CIRCUMFERENCE	= 950;
	private static final int	MAXIMUM_TYRE_CIRCUMFERENCE	= 2500;
	private static final boolean USE_CALC_CIRCUMFERENCE     = false;
	
	private String group;
	private String spec;
	private int width;
	private int bsd;
	private int circumference;

	public TyreSpecification(String group, String spec, int width, int bsd, int circumference) throws IllegalArgumentException {
		this.group = group;
		this.spec = spec;
		this.width = width;
		this.bsd = bsd;
		this.circumference = circumference;
		
		// one of the following must always hold:
		//    1) width != 0 && bsd != 0 -> a tyre size is given
		//    2) width == 0 && bsd == 0 -> only a custom circumference value is given
		
		if (width != 0 && bsd != 0) {
			// a tyre size is given

			if (width < MINIMUM_TYRE_WIDTH || width > MAXIMUM_TYRE_WIDTH) {
				throw new IllegalArgumentException(String.format("invalid tyre width - %d (< %d or > %d)", width, MINIMUM_TYRE_WIDTH, MAXIMUM_TYRE_WIDTH));
			}
			if (bsd < MINIMUM_TYRE_BSD || bsd > MAXIMUM_TYRE_BSD) {
				throw new IllegalArgumentException(String.format("invalid tyre bsd - %d (< %d or > %d)", bsd, MINIMUM_TYRE_BSD, MAXIMUM_TYRE_BSD));
			}

			// append the width-bsd tyre size to the spec text
			this.spec = String.format("%s  (%d-%d)", spec, width, bsd);

			if (USE_CALC_CIRCUMFERENCE) {
				circumference = calcCircumference(width, bsd);
			}
		} else if (width == 0 && bsd == 0) {
			// only a custom circumference is given, so it must lie within the allowed range
			if (circumference < MINIMUM_TYRE_CIRCUMFERENCE || circumference > MAXIMUM_TYRE_CIRCUMFERENCE) {
				throw new IllegalArgumentException(String.format("invalid tyre circumference - %d (< %d or > %d)", circumference, MINIMUM_TYRE_CIRCUMFERENCE, MAXIMUM_TYRE_CIRCUMFERENCE));
			}
							
		} else {
			 // invalid combination of width/bsd/circ
			throw new IllegalArgumentException(String.format("invalid tyre size combination width=%d bsd=%d circumference=%d", width, bsd, circumference));
		}
		
	}
	
	
	/**
	 * Worked example: width 23, bsd 622 gives OD 622 + 46 + 5 = 673, and 673 * pi = 2114.3, so
	 * 2114. Width 28 adds no 5 mm: 678 gives 2130.
	 */
	private int calcCircumference(int width, int bsd) {
		// outside diameter in mm is approximately BSD + 2 * tyre width,
		// plus 5 mm for tyres narrower than 28 mm

		int calculatedAmountAbove28mm  = (width * 2);
        int calculatedAmountBelow28mm = (width >= 28) ? 0 : +5;
        int calculatedOD = bsd + calculatedAmountAbove28mm + calculatedAmountBelow28mm;
		
        // Adding 0.5 before the int cast rounds half up for positive values.
        int circumference = (int) (Math.PI * calculatedOD + 0.5);
        
		return circumference;
		
	}
	
	public String getGroup() {
		return group;
	}

	public String getSpec() {
		return spec;
	}

	public int getWidth() {
		return width;
	}

	public int getBsd() {
		return bsd;
	}

	public int getCircumference() {
		return circumference;
	}

	/**
	 * Given a tyre circumference without an associated spec, return a string e.g. "1239 mm"
	 */
	public static String specForCustomCircumference(int circumference) {
		return String.format("%d mm", circumference);
	}

}
