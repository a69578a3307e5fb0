[{"appid":"realmatka","login":"0","type":"0"}]
