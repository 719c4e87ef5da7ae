package com.elmelix.cyflex.rest_api.local;

import com.elmelix.cyflex.rest_api.common.LocalServerJobs;

/**
 * The local server's jobs on this module's LocalCyflexRestResource.
 */
class LocalCyflexRestResourceTest extends LocalServerJobs {
}
