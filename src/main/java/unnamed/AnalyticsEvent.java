/*
 * Holds one tracked event: counters, timestamps, screen size and the category, action and label
 * strings, all final and set only by the constructors. Three optional attachments can be added
 * later. A transaction or an item is accepted only when the event's category equals the matching
 * marker string, so the category decides which attachment an event may carry.
 */
package unnamed;

public final class AnalyticsEvent
{
  /**
   * Reserved category values; the transaction and item markers are compared with equals in
   * setTransaction and setItem.
   */
  static String PAGE_VIEW_CATEGORY = "__##GOOGLEPAGEVIEW##__";
  private static String INSTALL_CATEGORY = "__##GOOGLEINSTALL##__";
  private static String TRANSACTION_CATEGORY = "__##GOOGLETRANSACTION##__";
  private static String ITEM_CATEGORY = "__##GOOGLEITEM##__";
  final long id;
  final int sessionCount;
  final int visits;
  final int value;
  final int random;
  final int height;
  final int width;
  final int timestampFirst;
  final int timestampPrevious;
  final int timestampCurrent;
  final String category;
  final String action;
  final String label;
  final String hitType;
  private EventDetails extra;
  private Transaction transaction;
  private Order item;

  /**
   * Fills id, random, the three timestamps and visits with -1, so new AnalyticsEvent(1, t, c, a,
   * l, 0, 320, 480) has id -1 and visits -1.
   */
  AnalyticsEvent(int sessionCount, String hitType, String category, String action, String label, int value, int width, int height)
  {
    this(-1L, sessionCount, hitType, -1, -1, -1, -1, -1, category, action, label, value, width, height);
  }

  AnalyticsEvent(long id, int sessionCount, String hitType, int random, int timestampFirst, int timestampPrevious, int timestampCurrent, int visits, String category, String action, String label, int value, int width, int height)
  {
    this.id = id;
    this.sessionCount = sessionCount;
    this.hitType = hitType;
    this.random = random;
    this.timestampFirst = timestampFirst;
    this.timestampPrevious = timestampPrevious;
    this.timestampCurrent = timestampCurrent;
    this.visits = visits;
    this.category = category;
    this.action = action;
    this.label = label;
    this.value = value;
    this.height = height;
    this.width = width;
  }

  public final EventDetails getExtra()
  {
    return this.extra;
  }

  public final Transaction getTransaction()
  {
    return this.transaction;
  }

  public final Order getItem()
  {
    return this.item;
  }

  public final void setTransaction(Transaction transaction)
  {
    // Rejects the transaction unless category equals the transaction marker exactly; when this
    // throws, the event is left unchanged.
    if (!this.category.equals(TRANSACTION_CATEGORY))
      throw new IllegalStateException("Attempted to add a transction to an event of type " + this.category);
    this.transaction = transaction;
  }

  public final void setExtra(EventDetails extra)
  {
    this.extra = extra;
  }

  public final void setItem(Order item)
  {
    if (!this.category.equals(ITEM_CATEGORY))
      throw new IllegalStateException("Attempted to add an item to an event of type " + this.category);
    this.item = item;
  }

  @Override
  public final String toString()
  {
    return "id:" + this.id + " random:" + this.random + " timestampCurrent:" + this.timestampCurrent + " timestampPrevious:" + this.timestampPrevious + " timestampFirst:" + this.timestampFirst + " visits:" + this.visits + " value:" + this.value + " category:" + this.category + " action:" + this.action + " label:" + this.label + " width:" + this.width + " height:" + this.height;
  }
}
