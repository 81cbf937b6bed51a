/*
 * Immutable payment record of an order id, amount, currency, fee and tax. It is made only through
 * OrderBuilder, whose constructor takes the required id and amount while setters fill in the rest.
 * Its getters are package-private.
 */
package unnamed;

public final class Transaction {
    private final String orderId;
    private final double amount;
    private final String currency;
    private final double feeAmount;
    private final double taxAmount;

    /**
     * Copies the builder's values, so later setter calls on the builder leave an already built
     * Transaction unchanged.
     */
    private Transaction(OrderBuilder builder) {
        this.orderId = builder.orderId;
        this.amount = builder.amount;
        this.currency = builder.currency;
        this.feeAmount = builder.feeAmount;
        this.taxAmount = builder.taxAmount;
    }

    final String getOrderId() {
        return this.orderId;
    }

    final String getCurrency() {
        return this.currency;
    }

    final double getAmount() {
        return this.amount;
    }

    final double getFeeAmount() {
        return this.feeAmount;
    }

    final double getTaxAmount() {
        return this.taxAmount;
    }

    public static final class OrderBuilder {
        private final String orderId;
        private final double amount;
        /**
         * Optional values that are never set stay at a null currency and a fee and tax of 0.0. For
         * example, new OrderBuilder("A1", 10.0).setFeeAmount(1.5).build() gives fee 1.5, tax 0.0
         * and currency null.
         */
        private String currency = null;
        private double feeAmount = 0.0D;
        private double taxAmount = 0.0D;

        public OrderBuilder(String orderId, double amount) {

            // Whitespace-only ids are rejected too, since "  " trims to length 0.
            if ((orderId == null) || (orderId.trim().length() == 0)) {
                throw new IllegalArgumentException("orderId must not be empty or null");
            }

            this.orderId = orderId;
            this.amount = amount;
        }

        public final Transaction build() {
            return new Transaction(this);
        }

        public final OrderBuilder setFeeAmount(double feeAmount) {
            this.feeAmount = feeAmount;
            return this;
        }

        public final OrderBuilder setTaxAmount(double taxAmount) {
            this.taxAmount = taxAmount;
            return this;
        }

        public final OrderBuilder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }
    }
}
