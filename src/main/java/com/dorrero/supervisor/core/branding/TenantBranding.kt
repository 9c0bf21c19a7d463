package com.dorrero.supervisor.core.branding

/**
 * Tenant branding from bootstrap. Every field may be absent, so the no-argument instance means
 * "no branding sent" and screens fall back to their own defaults.
 */
data class TenantBranding(
    val companyName: String? = null,
    val tradingName: String? = null,
    val logoUrl: String? = null,
    val faviconUrl: String? = null,
    val primaryColor: String? = null,
    val secondaryColor: String? = null,
    val supportEmail: String? = null,
    val supportPhone: String? = null,
    val websiteUrl: String? = null,
) {
    /**
     * The name screens show for the company: the trading name, else the company name, else
     * "BravoOs". Blank names count as missing.
     */
    val displayName: String
        get() = tradingName?.takeIf { it.isNotBlank() }
            ?: companyName?.takeIf { it.isNotBlank() }
            ?: "BravoOs"
}
