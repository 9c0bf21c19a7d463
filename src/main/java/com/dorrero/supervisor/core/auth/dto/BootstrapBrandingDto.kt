package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * Every field may be absent and is then null; the session falls back to TenantBranding defaults.
 */
data class BootstrapBrandingDto(
    @SerializedName("company_name") val companyName: String? = null,
    @SerializedName("trading_name") val tradingName: String? = null,
    @SerializedName("logo_url") val logoUrl: String? = null,
    @SerializedName("favicon_url") val faviconUrl: String? = null,
    @SerializedName("primary_color") val primaryColor: String? = null,
    @SerializedName("secondary_color") val secondaryColor: String? = null,
    @SerializedName("support_email") val supportEmail: String? = null,
    @SerializedName("support_phone") val supportPhone: String? = null,
    @SerializedName("website_url") val websiteUrl: String? = null
)
