// Stand-in for the LeanCloud (AVOS Cloud) Android SDK type com.avos.avoscloud.UploadRequest,
// needed by UploadTask. Nothing in the app uploads, so it carries no data.
package com.avos.avoscloud;

class UploadRequest {
}
