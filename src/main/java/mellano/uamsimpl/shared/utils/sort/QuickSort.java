package mellano.uamsimpl.shared.utils.sort;

/**
 * Sort the String[] using according to the Quick-Sort algorithm.
 *
 */
public class QuickSort {
	
	/**
	 * recursive quick-sort Algoritm.
	 * 
	 * @param input input array.
	 * @param left left.
	 * @param right right.
	 * 
	 */
    public static void quicksort(String input[], int left, int right) {
        
    	int l = left;
        int r = right;
                
        if (right > left) {
        
        	// Bounds are inclusive; the pivot is the middle element, e.g. left 0 and right 9 give
        	// index 4.
        	String pivot = input[(left + right) / 2];

        	while (l <= r) {
        	
        		// The l < right and r > left guards keep both scans inside the range.
        		while (l < right && lessThan(input[l], pivot)) {

        			l ++;
        		}

        		while (r > left && lessThan(pivot, input[r])) {
        			
        			r --;
        		}

        		// Elements equal to the pivot are swapped as well, so l and r always cross and the
        		// loop ends.
        		if (l <= r) {
        		
        			swap(input, l, r);
        			l ++;
        			r --;
        		}
        	}

        	// After the loop r < l; [left, r] and [l, right] are sorted separately.
        	if (left < r) {
        	
        		quicksort(input, left, r);
        	}

        	if (l < right) {
        	
        		quicksort(input, l, right);
        	}
        }
    }

    /**
     * @param in1 in1.
     * @param in2 in2.
     * 
     * @return true if in1 sorts before in2; null values sort last.
     */
    private static boolean lessThan(String in1, String in2) {
    	
    	// Null sorts after every string, and two nulls are not less than each other.
    	if (in1 == null) {

    		return false;
    	}

    	if (in2 == null) {
    	
    		return true;
    	}
    	    	
		return in1.compareTo(in2) < 0;
    }
    
    /**
     * Change the array values (data[i] && data[j]).
     * 
     * @param data data as array of string.
     * @param i some "ith".
     * @param j some "jth".
     * 
     */    
    private static void swap(String data[], int i, int j) {
        
    	String t = data[i];
        data[i] = data[j];
        data[j] = t;
    }
}
