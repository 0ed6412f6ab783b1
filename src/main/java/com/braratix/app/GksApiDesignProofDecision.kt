package com.braratix.app

import com.google.gson.JsonObject

/** Sends the user's decision on a design proof. */
suspend fun GksApi.designProofDecision(body: JsonObject): JsonObject =
    service.postJson("design_proof_decision", body)
