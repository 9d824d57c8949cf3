/*
 * Defines the catalog's plain records (units, folders, scenarios, scenario folders, chains,
 * modules and suites) and the DataSource interface that lists and finds them. Records refer to
 * each other only by string keys: an Item's group is an Entry key, a Link's targetKey is a Note
 * key, and a Chain's nodes are reference strings. The small accessor methods give NameClashChecker
 * one uniform way to read an id, a name and a scope from every kind. The derived() methods turn
 * scenarios, chains and suites into DerivedItem for CatalogMerger.
 */
package app.catalog

/** The catalog records a lookup or name check reads. */
interface DataSource {
    fun listItems(): List<Item>
    fun listGroups(): List<Entry>
    /**
     * The list names do not match the record types they return: tags are Link scenarios, notes are
     * Note scenario folders, links are Chain records and series are Module records.
     */
    fun listTags(): List<Link>
    fun listNotes(): List<Note>
    fun listLinks(): List<Chain>
    fun listSeries(): List<Module>
    fun findItem(itemId: String): Item?
    fun findTag(linkId: String): Link?
    fun findLink(chainId: String): Chain?
}

/** A unit: [key] is its id, [group] the key of its folder. */
data class Item(
    val key: String,
    val name: String,
    val group: String? = null,
    val moduleName: String? = null,
    val text: String? = null,
) {
    /**
     * These accessors are what NameClashChecker passes as id and scope readers, so the unit's
     * scope is its module plus its folder.
     */
    fun id(): String = key
    fun folderId(): String? = group
    fun module(): String? = moduleName
    fun value(): String? = text
}

/** A folder of units; [collectionName] is the scope its name must be unique in. */
data class Entry(
    val key: String,
    val name: String,
    val parentKey: String? = null,
    val rank: Int = 0,
    val collectionName: String = "",
) {
    /**
     * An Entry's collection defaults to "" rather than null, so a folder check can only match
     * folders whose collection string is equal.
     */
    fun id(): String = key
    fun parentId(): String? = parentKey
    fun collection(): String = collectionName
}

/**
 * A scenario, named by its [key]: [ownerKey] is its mode, [targetKey] the scenario folder it sits
 * in, [items] the names of its units.
 */
data class Link(
    val key: String,
    val ownerKey: String,
    val targetKey: String? = null,
    val rank: Int = 0,
    val items: List<String> = emptyList(),
    val tags: List<String> = emptyList(),
    val text: String? = null,
) {
    fun id(): String = key
    fun parentId(): String? = targetKey
    fun mode(): String = ownerKey
    fun value(): String? = text
    /**
     * Only the key and tags reach CatalogMerger. The merge later drops any tag the project does
     * not declare.
     */
    fun derived(): DerivedItem = DerivedItem(key, tags)
}

/** A scenario folder; [ownerKey] is the collection its name must be unique in. */
data class Note(
    val key: String,
    val name: String?,
    val ownerKey: String? = null,
    val rank: Int = 0,
    val parentKey: String? = null,
) {
    /**
     * The name is nullable. A Note with a null name never equals a trimmed candidate, so it can
     * never be reported as a clash.
     */
    fun id(): String = key
    fun parentId(): String? = parentKey
    /**
     * Unlike Entry, the collection may be null. A null collection only shares a scope with other
     * Notes whose owner is also null.
     */
    fun collection(): String? = ownerKey
}

/** A chain of [nodes] (references), unique by [name] within its module [seriesKey]. */
data class Chain(
    val key: String,
    val name: String,
    val seriesKey: String? = null,
    val nodes: List<String> = emptyList(),
    val ports: Map<String, ChainPort> = emptyMap(),
    val tags: List<String> = emptyList(),
    val text: String? = null,
) {
    fun id(): String = key
    fun seriesId(): String? = seriesKey
    fun ports(): Map<String, ChainPort> = ports
    fun value(): String? = text
    fun derived(): DerivedItem = DerivedItem(key, tags)
}

/** A chain port, keyed in [Chain.ports] by its reference. */
data class ChainPort(val text: String?) {
    fun value(): String? = text
}

/**
 * The id is the key that renames exclude by, and the label is the name compared in module clash
 * checks.
 */
data class Module(val id: String, val label: String) {
    fun name(): String = label
}

/**
 * Carries only a key and tags. Suites are appended after pipelines and chains in the merge.
 */
data class Suite(val key: String, val tags: List<String> = emptyList()) {
    fun derived(): DerivedItem = DerivedItem(key, tags)
}

/** A project-wide tag. */
data class ProjectFile(val name: String)

/**
 * The shape CatalogMerger filters. Its tags are replaced, not merged, by the declared subset.
 */
data class DerivedItem(val key: String, val tags: List<String>)

/** A folder as the new-flow dialog reads it: its key, its module and its name. */
data class FlowEntry(val unit: String, val folder: String, val nsType: String)
