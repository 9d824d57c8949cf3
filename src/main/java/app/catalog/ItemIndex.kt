package app.catalog

/** Lazily built lookups over one set of catalog records. */
class ItemIndex(
  items: List<Item>,
  entries: List<Entry>,
  links: List<Link>,
  notes: List<Note>,
  chains: List<Chain>,
) {
  // Key indexes (the first record sharing a key is kept).
  val itemsByKey: Map<String, Item> by lazy { items.indexByKey { it.key } }
  val entriesByKey: Map<String, Entry> by lazy { entries.indexByKey { it.key } }
  val linksByKey: Map<String, Link> by lazy { links.indexByKey { it.key } }
  val chainsByKey: Map<String, Chain> by lazy { chains.indexByKey { it.key } }

  // Item grouping indexes.
  val itemsByGroup: Map<String?, List<Item>> by lazy {
    items.groupBy { it.group }.mapValues { (_, v) -> prepareItems(v) }
  }

  /** Ungrouped items keyed by [Item.name]. */
  val ungroupedItemsByName: Map<String, List<Item>> by lazy {
    items.filter { it.group == null }.groupBy { it.name }.mapValues { (_, v) -> prepareItems(v) }
  }

  /** Item name -> number of item records. */
  val itemCountsByName: Map<String, Int> by lazy { items.groupingBy { it.name }.eachCount() }

  // Entry tree indexes.
  val entriesByParent: Map<String?, List<Entry>> by lazy {
    // sortedWith is stable, so entries of equal rank keep their input order.
    entries.groupBy { it.parentKey }.mapValues { (_, v) -> v.sortedWith(EntryByRankOrder) }
  }

  /** Root entries keyed by name. */
  val rootEntriesByName: Map<String, List<Entry>> by lazy {
    (entriesByParent[null].orEmpty()).groupBy { it.name }
  }

  // Link indexes.
  val linksByOwner: Map<String, List<Link>> by lazy {
    links.groupBy { it.ownerKey }.mapValues { (_, v) -> v.sortedWith(LinkByOwnerOrder) }
  }
  val linksByTarget: Map<String?, List<Link>> by lazy {
    links.groupBy { it.targetKey }.mapValues { (_, v) -> v.sortedWith(LinkByTargetOrder) }
  }

  // Note indexes.
  val refsByOwner: Map<String?, List<Note>> by lazy {
    // Notes with a null owner share the null bucket that rootRefsByName reads.
    notes.groupBy { it.ownerKey }.mapValues { (_, v) -> v.sortedWith(RefByRankOrder) }
  }
  val rootRefsByName: Map<String?, List<Note>> by lazy {
    (refsByOwner[null].orEmpty()).groupBy { it.name }
  }

  /** ownerKey -> links whose target is not among the keys of that owner's notes. */
  val refsWithoutTarget: Map<String, List<Link>> by lazy {
    val referencedKeysByOwner =
      notes.groupBy { it.ownerKey }.mapValues { (_, v) -> v.mapTo(HashSet()) { it.key } }
    // Only owners that have links get an entry, and reading this builds linksByOwner first.
    linksByOwner.mapValues { (owner, ownerLinks) ->
      val live = referencedKeysByOwner[owner].orEmpty()
      // A link with a null target always counts as without target, and an owner with no notes
      // keeps all its links.
      ownerLinks.filter { it.targetKey == null || it.targetKey !in live }
    }
  }

  // Chain indexes.
  val chainsByOwner: Map<String, List<Chain>> by lazy {
    chains.groupBy { it.name }
  }

  // Count indexes.
  val refKeysByName: Map<String?, Int> by lazy {
    // Reading this builds linksByTarget and refsByOwner as well.
    countMembers(linksByTarget, refsByOwner.mapValues { (_, v) -> v.map { it.key } })
  }
  val childKeysByParent: Map<String?, Int> by lazy {
    countMembers(itemsByGroup, entriesByParent.mapValues { (_, v) -> v.map { it.key } })
  }

  companion object {
    private inline fun <T, K> List<T>.indexByKey(keyOf: (T) -> K): Map<K, T> {
      // Twice the list size keeps the fill below the default 0.75 load factor, so filling never
      // rehashes.
      val map = HashMap<K, T>(size * 2)
      for (element in this) {
        // putIfAbsent keeps the first record for a duplicate key; later records with the same key
        // never appear in the map.
        map.putIfAbsent(keyOf(element), element)
      }
      return map
    }

    private val RefByRankOrder: Comparator<Note> = compareBy<Note> { it.rank }
    private val EntryByRankOrder: Comparator<Entry> = compareBy<Entry> { it.rank }

    private val LinkByOwnerOrder: Comparator<Link> = compareBy<Link> { it.rank }

    private val LinkByTargetOrder: Comparator<Link> = compareBy<Link> { it.rank }

    // Items have no rank, so a group's items are ordered by name (stable, like the others).
    private fun prepareItems(items: List<Item>): List<Item> = items.sortedBy { it.name }

    /** Per key of either map, its members in both maps together. */
    private fun <K> countMembers(groups: Map<K, List<*>>, keysByParent: Map<K, List<String>>): Map<K, Int> =
      (groups.keys + keysByParent.keys).associateWith { groups[it].orEmpty().size + keysByParent[it].orEmpty().size }
  }
}
