package com.braratix.app

import com.google.gson.JsonObject

/** Sends the user's decision on a design proof. */
suspend fun GksApiService.designProofDecision(body: JsonObject): JsonObject =
    postJson("design_proof_decision", body)
