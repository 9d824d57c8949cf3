package app.catalog

// True when the primary node holds the key for [scope]/[name], or, for the scenario
// scope, when [ParamResolver] resolves [name].
fun hasAccess(flowModel: FlowModel, scope: ParamScope, name: String): Boolean {
    // With no primary node there are no held keys, so only the scenario resolver can grant access.
    val heldKeys = flowModel.primaryNode?.keys ?: emptySet()
    return ParamRef.key(scope, name) in heldKeys ||
        (scope == ParamScope.Scenario && ParamResolver.resolve(flowModel, name) != null)
}

// Whether [name] is the running scenario and [FlowModel.isCyclic] is false for it.
fun isRunnable(flowModel: FlowModel, name: String): Boolean {
    return isRunningScenario(flowModel, name) && !flowModel.isCyclic(name)
}

private fun isRunningScenario(flowModel: FlowModel, name: String): Boolean {
    val node = flowModel.mainNode
    return node != null && node.name == name && node.state == ScenarioState.Running
}

/**
 * Order matters: every runnable scenario is also running, so the runnable check must come first.
 */
fun resolvePrimaryAction(flowModel: FlowModel, name: String): () -> Unit = when {
    isRunnable(flowModel, name) -> flowModel.actions.primaryAction
    isRunningScenario(flowModel, name) -> flowModel.actions.secondaryAction
    hasAccess(flowModel, ParamScope.Scenario, name) -> flowModel.actions.scopedAction
    else -> flowModel.actions.primaryAction
}

fun resolveAlternateAction(flowModel: FlowModel, name: String): () -> Unit {
    // A missing root pipeline never counts as a match.
    val pipeline = flowModel.rootPipeline
    // Only a root pipeline with zero runs is kept away from the scoped action.
    val isRootPipeline = pipeline != null && pipeline.name == name && pipeline.progress == 0L
    return if (!isRootPipeline && hasAccess(flowModel, ParamScope.Pipeline, name)) {
        flowModel.actions.scopedAction
    } else {
        flowModel.actions.secondaryAction
    }
}
