[{"appid":"sampleapp","login":"0","app_action":"0","type":"0"}]
