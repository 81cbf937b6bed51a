/*
 * Accumulates counters and running statistics for one channel, with a getter for each value.
 * Counters change through the add, increment and set methods. addSample, the two averages and
 * reset are synchronized, so the sums, maxima and sample count change together and are read
 * together.
 */
package unnamed;

public final class ChannelStats {
	private volatile int increments;
	
	private volatile int lostDatagrams;
	
	private volatile int sumB;

	private volatile long size;
	
	private volatile long errors;
	
	private volatile long maxFirst;
	private volatile long maxSecond;

	private volatile long     sumFirst;
	private volatile long     sumSecond;
	private volatile int count;
	
	private volatile long lastFirst;
	private volatile long lastSecond;
	
	public final int getIncrements() {
		return increments;
	}

	public final int getLostDatagrams() {
		return lostDatagrams;
	}

	public final int getSumB() {
		return sumB;
	}

	public final long getSize() {
		return size;
	}

	public final void increment() {
		increments++;
	}

	public final void addLostDatagrams(int lostDatagrams) {
		this.lostDatagrams += lostDatagrams;
	}

	public final void addSumB(int sumB) {
		this.sumB += sumB;
	}

	public final void setSize(long size) {
		this.size = size;
	}

	public final long getMaxFirst() {
		return maxFirst;
	}

	public final long getMaxSecond() {
		return maxSecond;
	}
	
	public final long getLastFirst() {
		return lastFirst;
	}

	public final long getLastSecond() {
		return lastSecond;
	}

	/**
	 * Integer division truncates: samples 10 and 15 give a sum of 25 and a count of 2, so the
	 * average is 12. The result is -1 when no sample has been added since construction or the last
	 * reset.
	 */
	public final synchronized long getAverageFirst() {
		return count == 0 ? -1 : sumFirst / count;
	}

	public final synchronized long getAverageSecond() {
		return count == 0 ? -1 : sumSecond  / count;
	}

	/**
	 * The maxima start at 0, so negative samples never raise them.
	 */
	public final synchronized void addSample (final int delta, final int bitrate) {
		lastFirst  = delta;
		lastSecond = bitrate;
		maxFirst   =  Math.max(delta, maxFirst);
		maxSecond  =  Math.max(bitrate, maxSecond);
		count++;
		sumFirst += delta;
		sumSecond+= bitrate;
	}

	@SuppressWarnings("unused")
	private void incrementErrors() {
		errors++;
	}

	public final long getErrors() {
		return errors;
	}

	/**
	 * lastFirst and lastSecond keep their values across a reset, and every other field returns to
	 * zero.
	 */
	public final synchronized void reset() {
		increments = 0;
		lostDatagrams = 0;
		sumB = 0;
		size = 0;
		errors = 0;
		maxFirst = 0;
		sumFirst = 0;
		maxSecond = 0;
		sumSecond = 0;
		count = 0;
	}

}
