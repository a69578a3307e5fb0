[{"appid":"realmatka","app_action":"1","app_url":"http://app.example/get","type":"0"}]
