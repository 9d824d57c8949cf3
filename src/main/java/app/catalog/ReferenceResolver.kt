package app.catalog

/**
 * Resolve a stored reference to its text value in [flowModel].
 *
 * Resolution rules (in order):
 * 1. an item reference — the item's value (null if the item is unknown)
 * 2. a chain port reference — the port's value in the [owner] chain
 * 3. a chain reference — the chain's value
 * 4. anything else — the value of the tag with that id
 *
 * @param owner the owning chain, for resolving port references
 * @param reference the stored reference token
 * @return the resolved text value, or null if unresolvable
 */
fun resolveReference(
    flowModel: FlowModel,
    owner: String?,
    reference: String,
): String? {
    // The item check runs first. A token recognised as an item key never falls through to the
    // other lookups, even when no such item exists.
    val itemKey = ReferenceParser.itemKeyOf(reference)
    if (itemKey != null) {
        return flowModel.findItem(itemKey)?.value()
    }
    return if (ReferenceParser.isChainPortRef(reference)) {
        // With a null owner, a port reference resolves to null.
        owner?.let(flowModel::findLink)?.ports()?.get(reference)?.value()
    } else if (ReferenceParser.isChainRef(reference)) {
        // For example, "chain::abc" looks up the chain "abc".
        val chainId = reference.removePrefix("chain::")
        flowModel.findLink(chainId)?.value()
    } else {
        flowModel.findTag(reference)?.value()
    }
}
