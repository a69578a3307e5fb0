{"error":"false"}
