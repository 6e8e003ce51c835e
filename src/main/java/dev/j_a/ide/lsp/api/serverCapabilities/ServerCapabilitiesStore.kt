package dev.j_a.ide.lsp.api.serverCapabilities

import com.google.gson.JsonObject
import org.eclipse.lsp4j.Registration
import org.eclipse.lsp4j.ServerCapabilities
import org.eclipse.lsp4j.Unregistration
import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * A feature a server may declare in `initialize` ([staticOptions] gives its options, `null` when not
 * declared) or register dynamically under [method] (when [acceptsRegistration] accepts its options).
 */
class ServerFeature(
    val method: String,
    internal val acceptsRegistration: (JsonObject?) -> Boolean = { true },
    internal val staticOptions: (ServerCapabilities) -> Any?,
)

/**
 * What a server declared: statically in `initialize`, and by `client/registerCapability`.
 */
interface ServerCapabilitiesStore {
    /** The capabilities from `initialize`. */
    var serverCapabilities: ServerCapabilities?

    fun register(registration: Registration)

    fun unregister(unregistration: Unregistration)

    /** The options of each declaration of the [feature]: the static one first, then the registered ones. */
    fun options(feature: ServerFeature): List<Any>

    /** Whether the server declared the [feature] statically or registered it. */
    fun isSupported(feature: ServerFeature): Boolean = options(feature).isNotEmpty()
}

object ServerFeatures {
    private fun <T> Either<Boolean, T>?.declared(): Any? = this?.let { if (it.isLeft) it.left.takeIf { left -> left } else it.right }

    object TextDocument {
        @JvmField
        val rename = ServerFeature("textDocument/rename") { it.renameProvider.declared() }

        @JvmField
        val prepareRename = ServerFeature(
            "textDocument/rename",
            { options -> options?.get("prepareProvider")?.asBoolean == true },
        ) { it.renameProvider?.takeIf { provider -> provider.isRight && provider.right.prepareProvider == true }?.right }

        @JvmField
        val linkedEditingRange = ServerFeature("textDocument/linkedEditingRange") { it.linkedEditingRangeProvider.declared() }

        @JvmField
        val references = ServerFeature("textDocument/references") { it.referencesProvider.declared() }

        @JvmField
        val signatureHelp = ServerFeature("textDocument/signatureHelp") { it.signatureHelpProvider }
    }

    object Workspace {
        @JvmField
        val willCreateFiles = ServerFeature("workspace/willCreateFiles") { it.workspace?.fileOperations?.willCreate }

        @JvmField
        val didCreateFiles = ServerFeature("workspace/didCreateFiles") { it.workspace?.fileOperations?.didCreate }

        @JvmField
        val didDeleteFiles = ServerFeature("workspace/didDeleteFiles") { it.workspace?.fileOperations?.didDelete }

        @JvmField
        val didRenameFiles = ServerFeature("workspace/didRenameFiles") { it.workspace?.fileOperations?.didRename }
    }
}
