/*
 * An immutable order record that can be created only through OrderBuilder. The builder checks the
 * required order id and item SKU up front and collects the optional currency and promo code
 * through chained setters. build copies the builder's fields into a new Order, and the getters are
 * package-private.
 */
package unnamed;

/**
 * Describes an order
 *
 */
public final class Order {
	private final String itemSku;
	private final String orderId;
	private final double amount;
	private final String promoCode;
	private final String currency;
	private final long timestamp;
	
	final String getOrderId() {
		return orderId;
	}

	final String getPromoCode() {
		return promoCode;
	}

	final double getAmount() {
		return amount;
	}

	final long getTimestamp() {
		return timestamp;
	}

	final String getItemSku() {
		return itemSku;
	}

	final String getCurrency() {
		return currency;
	}

	/**
	 * Build Order
	 *
	 */
	public static final class OrderBuilder {
		private final String itemSku;
		private final String orderId;
		private final double amount;
		private final long timestamp;
		private String promoCode = null;
		private String currency = null;
		
		public OrderBuilder(String orderId, String itemSku, double amount, long timestamp) {
			// Blank values are rejected as well as null: "  " trims to length 0 and throws
			// IllegalArgumentException. Amount and timestamp are accepted as given.
			if (orderId == null || orderId.trim().length() == 0) {
				throw new IllegalArgumentException("orderId must not be empty or null");
			}
			if (itemSku == null || itemSku.trim().length() == 0) {
				throw new IllegalArgumentException("itemSKU must not be empty or null");
			}
			this.orderId = orderId;
			this.itemSku = itemSku;
			this.amount = amount;
			this.timestamp = timestamp;
		}
		
		/**
		 * Each call yields a new Order with the builder's current values, so later setter calls do
		 * not change orders already built.
		 */
		public final Order build() {
			return new Order(this);
		}

		public final OrderBuilder setCurrency(String currency) {
			this.currency = currency;
			return this;
		}
	
		public final OrderBuilder setPromoCode(String promoCode) {
			this.promoCode = promoCode;
			return this;
		}
	}
	
	
	private Order(OrderBuilder b) {
		this.orderId = b.orderId;
		this.itemSku = b.itemSku;
		this.amount = b.amount;
		this.timestamp = b.timestamp;
		this.currency = b.currency;
		this.promoCode = b.promoCode;
	}

}
