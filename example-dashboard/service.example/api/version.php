[{"appid":"sampleapp","login":"1","app_action":"1","type":"0"}]
