/*
 * A closed set of three node kinds, each carrying a string id.
 */
package app.catalog

sealed class FlowNode {

    data class Flow(val id: String) : FlowNode()

    data class Pipeline(val id: String) : FlowNode()

    data class Chain(val id: String) : FlowNode()
}
