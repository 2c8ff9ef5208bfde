/*
 * One serializable audit entry whose fields all default to empty strings.
 */
package net.ralrerex.wallet

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuditRow(
    @SerialName("audit_no") val auditNo: String = "",
    val ts: String = "",
    val actor: String = "",
    val action: String = "",
    val detail: String = "",
    val ip: String = "",
    val hash: String = "",
)
