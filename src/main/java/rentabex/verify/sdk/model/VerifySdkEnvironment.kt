/*
 * Enumerates the SDK's three environments: Release, QA and Staging.
 */
package rentabex.verify.sdk.model

enum class VerifySdkEnvironment {
    Release, QA, Staging
}
